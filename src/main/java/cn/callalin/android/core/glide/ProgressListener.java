package cn.callalin.android.core.glide;

/** Bytes read so far of an image URL that Glide downloads. */
public interface ProgressListener {
    void onProgress(String url, long bytesRead, long contentLength);
}
