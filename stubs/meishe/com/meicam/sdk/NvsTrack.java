/*
 * Stand-in for the Meishe video SDK (com.meicam.sdk), which is not served: a rendering engine, kept
 * as a plain stand-in that lets the app run. Timelines, tracks and clips hold what the app puts in;
 * nothing is decoded, rendered or encoded.
 */
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

/** Clips placed back to back. */
public class NvsTrack<C extends NvsClip> {
    final List<C> clips = new ArrayList<>();
    private float leftVolumeGain = 1;
    private float rightVolumeGain = 1;

    public int getClipCount() {
        return clips.size();
    }

    public C getClipByIndex(int index) {
        return index >= 0 && index < clips.size() ? clips.get(index) : null;
    }

    public void setVolumeGain(float left, float right) {
        leftVolumeGain = left;
        rightVolumeGain = right;
    }

    public float getLeftVolumeGain() {
        return leftVolumeGain;
    }

    public float getRightVolumeGain() {
        return rightVolumeGain;
    }

    public long getDuration() {
        long duration = 0;
        for (C clip : clips) {
            duration += clip.getDuration();
        }
        return duration;
    }
}
