package cn.callalin.android.core.glide;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 配合 OkHttp3 使用
 */
@Deprecated
public class ProgressResponseBody extends ResponseBody {

    private String url;
    private ResponseBody body;
    private ProgressListener listener;
    private BufferedSource source;

    public ProgressResponseBody(String url, ResponseBody body, ProgressListener listener) {
        this.url = url;
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (source == null)
            source = Okio.buffer(wrapSource(body.source()));

        return source;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0;
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                if (bytesRead >= 0)
                    totalBytesRead += bytesRead ;

                if (listener != null)
                    listener.onProgress(url, totalBytesRead, ProgressResponseBody.this.contentLength());
                return bytesRead;
            }
        };
    }
}
