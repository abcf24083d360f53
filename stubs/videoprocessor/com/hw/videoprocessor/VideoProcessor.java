/*
 * Stand-in for VideoProcessor (com.hw.videoprocessor, not served here), which re-encodes a video
 * with MediaCodec at a smaller size and bitrate. A plain stand-in of a video engine: process
 * writes the input video to the output path unchanged, so the app goes on with a playable file.
 */
package com.hw.videoprocessor;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class VideoProcessor {

    public static Processor processor(Context context) {
        return new Processor(context);
    }

    public static void process(Context context, Processor processor) throws Exception {
        Files.copy(new File(processor.input).toPath(), new File(processor.output).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    public static class Processor {
        final Context context;
        String input;
        String output;
        int outWidth;
        int outHeight;
        int bitrate;
        int frameRate;

        Processor(Context context) {
            this.context = context;
        }

        public Processor input(String input) {
            this.input = input;
            return this;
        }

        public Processor output(String output) {
            this.output = output;
            return this;
        }

        public Processor outWidth(int outWidth) {
            this.outWidth = outWidth;
            return this;
        }

        public Processor outHeight(int outHeight) {
            this.outHeight = outHeight;
            return this;
        }

        public Processor bitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Processor frameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }
    }
}
