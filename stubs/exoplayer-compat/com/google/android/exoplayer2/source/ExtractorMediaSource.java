/*
 * Stand-in for ExoPlayer 2.8's ExtractorMediaSource, which the served ExoPlayer 2.14.2 no longer
 * has: its Factory hands on to 2.14.2's ProgressiveMediaSource.Factory, which plays the same
 * progressive media (MP4 and the other container formats) through the same extractors.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource {

    private ExtractorMediaSource() {
    }

    public static final class Factory {
        private final ProgressiveMediaSource.Factory factory;

        public Factory(DataSource.Factory dataSourceFactory) {
            factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        }

        public MediaSource createMediaSource(Uri uri) {
            return factory.createMediaSource(MediaItem.fromUri(uri));
        }
    }
}
