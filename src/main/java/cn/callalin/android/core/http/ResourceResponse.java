package cn.callalin.android.core.http;

import java.io.InputStream;

import okhttp3.Response;

/** A successful response whose body is read as a stream. */
public class ResourceResponse {

    private final Response response;

    ResourceResponse(Response response) {
        this.response = response;
    }

    public InputStream getInputStream() {
        return response.body().byteStream();
    }

    public long getContentLength() {
        return response.body().contentLength();
    }
}
