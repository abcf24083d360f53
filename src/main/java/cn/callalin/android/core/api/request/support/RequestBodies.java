package cn.callalin.android.core.api.request.support;

import cn.callalin.android.core.http.HttpParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** The request bodies that the API client sends. */
public class RequestBodies {

    private static final MediaType OCTET = MediaType.parse("application/octet-stream");
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static RequestBody fileBody(File file) {
        return RequestBody.create(OCTET, file);
    }

    public static RequestBody bytesBody(byte[] content) {
        return RequestBody.create(OCTET, content);
    }

    public static RequestBody textBody(byte[] content) {
        return RequestBody.create(TEXT, content);
    }

    /** The content gzip-compressed. */
    public static RequestBody gzipBody(byte[] content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(content);
        }
        return RequestBody.create(MediaType.parse("application/x-gzip"), out.toByteArray());
    }

    public static RequestBody multipartBody(List<HttpParam> params) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (HttpParam param : params) {
            builder.addFormDataPart(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        return builder.build();
    }

    public static RequestBody fromJson(org.json.JSONObject json) {
        return RequestBody.create(JSON, json.toString());
    }
}
