package cn.callalin.android.core.glide;

import java.io.IOException;

import okhttp3.ac;
import okhttp3.v;

import okio.k;
import okio.q;

/**
 * 配合 OkHttp3 使用
 */
@Deprecated
public class ProgressResponseBody extends ac {

    private String url;
    private ac body;
    private ProgressListener listener;
    private okio.e source;

    public ProgressResponseBody(String url, ac body, ProgressListener listener) {
        this.url = url;
        this.body = body;
        this.listener = listener;
    }

    @Override
    public v a() {
        return body.a();
    }

    @Override
    public long b() {
        return body.b();
    }

    @Override
    public okio.e c() {
        if (source == null)
            source = k.a(wrapSource(body.c()));

        return source;
    }

    private q wrapSource(q source) {
        return new okio.g(source) {
            long totalBytesRead = 0;
            @Override
            public long a(okio.c sink, long byteCount) throws IOException {
                long bytesRead = super.a(sink, byteCount);
                if (bytesRead >= 0)
                    totalBytesRead += bytesRead ;

                if (listener != null)
                    listener.onProgress(url, totalBytesRead, ProgressResponseBody.this.b());
                return bytesRead;
            }
        };
    }
}
