/*
 * Stand-in for the Meishe video SDK (com.meicam.sdk), which is not served: a rendering engine, kept
 * as a plain stand-in that lets the app run. Timelines, tracks and clips hold what the app puts in;
 * nothing is decoded, rendered or encoded.
 */
package com.meicam.sdk;

import java.util.HashMap;
import java.util.Map;

public class NvsVideoTrack extends NvsTrack<NvsVideoClip> {
    /** The transition after clip i, by its name or package id. */
    private final Map<Integer, String> transitions = new HashMap<>();

    public NvsVideoClip appendClip(String filePath) {
        if (filePath == null) {
            return null;
        }
        NvsVideoClip clip = new NvsVideoClip(filePath);
        clips.add(clip);
        return clip;
    }

    public boolean setBuiltinTransition(int srcClipIndex, String name) {
        return setTransition(srcClipIndex, name);
    }

    public boolean setPackagedTransition(int srcClipIndex, String packageId) {
        return setTransition(srcClipIndex, packageId);
    }

    private boolean setTransition(int srcClipIndex, String id) {
        if (srcClipIndex < 0 || srcClipIndex >= clips.size() - 1) {
            return false;
        }
        transitions.put(srcClipIndex, id);
        return true;
    }

    public String getTransitionBySourceClipIndex(int srcClipIndex) {
        return transitions.get(srcClipIndex);
    }
}
