/*
 * Uploads a local file to an upload endpoint and turns the JSON response into a result object.
 * Bucket, content type and a per-call "type" value are kept in one shared map, and that map is
 * sent as the request headers, so each upload edits it before delegating to the inherited
 * upload(path, file, callback). The typed entry points fix the FileType and result class and go
 * through uploadAs, which calls upload and then reads the response data as the requested class.
 * uploadFile instead derives the FileType from the content type given at construction. Host and
 * path fall back to built-in defaults when they are blank.
 */
package cn.callalin.android.core.api.upload;

import android.support.annotation.RestrictTo;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.BaseApiClient;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.api.request.support.RequestConfig;
import cn.callalin.android.core.http.callback.Callback;
import cn.callalin.android.core.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileUploadApi extends BaseApiClient {
    private final String host;
    private final String path;
    private final String appId;
    /**
     * Returned as the request headers by getHeaders. The constructors fill bucket and contentType,
     * and upload adds or overwrites "type" on each call.
     */
    private final Map<String, String> params;
    private FileType fileType;

    /**
     * Leaves host and path null, so getApiHost and getUploadPath fall back to their built-in
     * defaults.
     */
    public FileUploadApi(String bucket, String contentType, String appId) {
        this.host = null;
        this.path = null;
        this.appId = appId;
        params = new HashMap<>();
        params.put("bucket", bucket);
        params.put("contentType", contentType);
    }

    /**
     * A null or empty host or path still falls back to the defaults, because getApiHost and
     * getUploadPath test them with isNotEmpty.
     */
    public FileUploadApi(String host, String path, String bucket, String contentType, String appId) {
        this.host = host;
        this.path = path;
        this.appId = appId;
        params = new HashMap<>();
        params.put("bucket", bucket);
        params.put("contentType", contentType);
    }

    protected <T extends UploadResult> T uploadAs(File file, FileType fileType, Class<T> cls) throws
            IOException, InternalException, ApiException, HttpException {
        return uploadAs(file, fileType, cls, null);
    }

    /**
     * Throws FileNotFoundException before any request when the file is null or does not exist.
     * Image sets the header type "image", while Video, Audio and File all set "file", so each of
     * these replaces the value from an earlier call. A null fileType leaves the previous value in
     * place.
     */
    protected ApiResponse upload(File file, FileType fileType, Callback callback) throws
            IOException, InternalException, ApiException, HttpException {
        if (file == null || !file.exists()) {
            throw new FileNotFoundException();
        }

        this.fileType = fileType;

        if (fileType == FileType.Image) {
            params.put("type", "image");
        } else if (fileType == FileType.Video || fileType == FileType.Audio || fileType == FileType.File) {
            params.put("type", "file");
        }
        return upload(getUploadPath(), file, callback);
    }

    /**
     * Same as upload, but also converts the response data into cls, for example UploadImageResult
     * for uploadImage.
     */
    protected <T extends UploadResult> T uploadAs(File file, FileType fileType, Class<T> cls, Callback callback) throws
            IOException, InternalException, ApiException, HttpException {
        ApiResponse upload = upload(file, fileType, callback);
        return upload.getData(cls);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public JSONObject uploadFile(File file, Callback callback) throws
            InternalException, HttpException, ApiException, IOException {
        String contentType = params != null ? params.get("contentType") : null;
        FileType fileType = FileType.File;
        // Only the listed MIME strings change the type. Anything else, including a null content
        // type, stays FileType.File; for example "image/webp" is uploaded with header type "file".
        if (contentType != null) {
            switch (contentType) {
                case "image/gif":
                case "image/jpeg":
                case "image/png":
                    fileType = FileType.Image;
                    break;
                case "video/mp4":
                case "video/mpeg":
                    fileType = FileType.Video;
                    break;
                case "audio/x-aac":
                    fileType = FileType.Audio;
                    break;
            }
        }

        // Returns the untyped JSON data instead of an UploadResult.
        return upload(file, fileType, callback).getData();
    }

    public UploadImageResult uploadImage(File photo) throws
            InternalException, HttpException, ApiException, IOException {
        return uploadAs(photo, FileType.Image, UploadImageResult.class);
    }

    public UploadResult uploadVideo(File video, Callback callback) throws
            InternalException, HttpException, ApiException, IOException {
        return uploadAs(video, FileType.Video, UploadResult.class, callback);
    }

    public UploadResult uploadAudio(File audio) throws
            InternalException, HttpException, ApiException, IOException {
        return uploadAs(audio, FileType.Audio, UploadResult.class);
    }

    public UploadResult uploadGeneralFile(File file) throws
            InternalException, HttpException, ApiException, IOException {
        return uploadAs(file, FileType.File, UploadResult.class);
    }

    protected String getUploadPath() {
        return StringUtils.isNotEmpty(path) ? this.path : "/api/open/upload.htm";
    }

    @Override
    protected Map<String, String> getHeaders() {
        return params;
    }

    @Override
    public String getAppKey() {
        return this.appId;
    }

    @Override
    protected String getApiHost() {
        return StringUtils.isNotEmpty(host) ? host : "http://upload.image.example";
    }

    @Override
    protected RequestConfig getTimeoutConfig() {
        // Values are in milliseconds: two limits of 10 000 (ten seconds) and one of 300 000, which
        // is five minutes.
        return new RequestConfig(10L * 1000, 10L * 1000, 300L * 1000);
    }

    public enum FileType {
        Image,
        Video,
        Audio,
        File
    }
}
