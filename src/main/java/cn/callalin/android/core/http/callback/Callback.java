package cn.callalin.android.core.http.callback;

/** Progress of a request body being written: bytes so far, the whole length, and done. */
public interface Callback {
    void onProgress(long bytesWritten, long contentLength, boolean done);
}
