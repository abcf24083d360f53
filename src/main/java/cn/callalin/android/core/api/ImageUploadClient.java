/*
 * POSTs raw image bytes to a fixed upload host with the bucket name in a header, and parses the
 * reply's data object into ImageUploadResult. It is built from a bucket name and an app key.
 */
package cn.callalin.android.core.api;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.api.request.support.RequestConfig;

import java.util.HashMap;
import java.util.Map;

public class ImageUploadClient extends BaseApiClient {
    private Map<String, String> headers;
    private String appKey;

    @Override
    protected String getApiHost() {
        return "http://upload.image.app.example";
    }

    @Override
    protected RequestConfig getTimeoutConfig() {
        // A new RequestConfig is built on each call, with 10000, 10000 and 60000 as its three
        // values.
        return new RequestConfig(10 * 1000L, 10 * 1000L, 60 * 1000L);
    }

    public ImageUploadClient(String bucketName, String appKey) {
        this.appKey = appKey;
        // The headers map is built once here, and the same map is returned for every request.
        this.headers = new HashMap<String, String>();
        this.headers.put("bucket", bucketName);
    }

    public ImageUploadResult uploadImage(byte[] bytes) throws InternalException, ApiException, HttpException {
        return post("/api/open/upload.htm", bytes).getData(ImageUploadResult.class);
    }

    @Override
    protected String getAppKey() {
        return appKey;
    }

    @Override
    protected Map<String, String> getHeaders() {
        return headers;
    }
}
