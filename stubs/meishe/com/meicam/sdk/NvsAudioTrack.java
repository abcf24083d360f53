/*
 * Stand-in for the Meishe video SDK (com.meicam.sdk), which is not served: a rendering engine, kept
 * as a plain stand-in that lets the app run. Timelines, tracks and clips hold what the app puts in;
 * nothing is decoded, rendered or encoded.
 */
package com.meicam.sdk;

public class NvsAudioTrack extends NvsTrack<NvsAudioClip> {
    public NvsAudioClip appendClip(String filePath) {
        if (filePath == null) {
            return null;
        }
        NvsAudioClip clip = new NvsAudioClip(filePath);
        clips.add(clip);
        return clip;
    }
}
