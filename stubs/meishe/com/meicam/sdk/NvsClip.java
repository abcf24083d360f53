/*
 * Stand-in for the Meishe video SDK (com.meicam.sdk), which is not served: a rendering engine, kept
 * as a plain stand-in that lets the app run. Timelines, tracks and clips hold what the app puts in;
 * nothing is decoded, rendered or encoded.
 */
package com.meicam.sdk;

import java.util.Locale;

/** A media file on a track: its trim (microseconds) and speed give its length on the timeline. */
public class NvsClip {
    /** Without decoding, a still image or a video is taken to last four seconds. */
    static final long DEFAULT_LENGTH = 4000000L;

    private final String filePath;
    private long trimIn;
    private long trimOut = DEFAULT_LENGTH;
    private double speed = 1;

    NvsClip(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getTrimIn() {
        return trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }

    public long changeTrimInPoint(long trimIn, boolean affectSibling) {
        if (trimIn >= 0 && trimIn < trimOut) {
            this.trimIn = trimIn;
        }
        return this.trimIn;
    }

    public long changeTrimOutPoint(long trimOut, boolean affectSibling) {
        if (trimOut > trimIn) {
            this.trimOut = trimOut;
        }
        return this.trimOut;
    }

    public void changeSpeed(double speed) {
        if (speed > 0) {
            this.speed = speed;
        }
    }

    public double getSpeed() {
        return speed;
    }

    public long getDuration() {
        return (long) ((trimOut - trimIn) / speed);
    }

    static boolean isImage(String path) {
        String lower = path == null ? "" : path.toLowerCase(Locale.ROOT);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".webp") || lower.endsWith(".bmp") || lower.endsWith(".gif");
    }
}
