/*
 * Stand-in for the Meishe video SDK (com.meicam.sdk), which is not served: a rendering engine, kept
 * as a plain stand-in that lets the app run. Timelines, tracks and clips hold what the app puts in;
 * nothing is decoded, rendered or encoded.
 */
package com.meicam.sdk;

public class NvsRational {
    public int num;
    public int den;

    public NvsRational(int num, int den) {
        this.num = num;
        this.den = den;
    }
}
