/*
 * Client for the server's multipart video upload endpoints: start a session, send one part, and
 * merge the parts into a final url. The start and merge calls use ApiConfig's get and
 * postMultipart helpers. uploadPart builds a signed multipart POST itself, on a client derived
 * from the shared one. initMultipartUpload must run first to supply the key and uploadId that the
 * other two methods need.
 */
package cn.callalin.android.voyager.lib.framework.upload.video

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.api.request.sign.RequestSigner
import cn.callalin.android.core.api.upload.UploadResult
import cn.callalin.android.core.http.HttpParam
import cn.callalin.android.core.http.ResourceLoader
import cn.callalin.android.core.http.callback.Callback
import cn.callalin.android.voyager.lib.base.api.ApiConfig
import com.alibaba.fastjson.JSON
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request

class VideoUploadApi : ApiConfig() {

    /**
     * Derived from the shared client: a connect timeout of 0 means no connect limit in OkHttp,
     * while reads and writes each get 60 seconds.
     */
    private val httpClient = ResourceLoader.getInstance().httpClient.newBuilder()
        .connectTimeout(0, TimeUnit.MILLISECONDS)
        .readTimeout(60000, TimeUnit.MILLISECONDS)
        .writeTimeout(60000, TimeUnit.MILLISECONDS)
        .build()

    /**
     * The default partSize equals the 5,242,880-byte part size that MultiVideoUploader reads and
     * uses for progress offsets.
     */
    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun initMultipartUpload(fileSize: Long, partSize: Int = 5242880): VideoUploadModel =
        get("/api/open/upload/multipart-init.htm?fileSize=$fileSize&partSize=$partSize")
            .getData(VideoUploadModel::class.java)

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun completeMultipartUpload(uploadId: String, key: String, partETags: MutableList<PartETag>): String {
        val params = mutableListOf<HttpParam>().apply {
            add(HttpParam("uploadId", uploadId))
            add(HttpParam("key", key))
            // All tags are sent as one JSON array string in a single form field.
            add(HttpParam("partETags", JSON.toJSONString(partETags)))
        }
        val result = postMultipart("/api/open/upload/complete-multipart.htm", params).getData(UploadResult::class.java)
        return result.url
    }

    /**
     * Returns the raw response body text, or null when there is no body; the caller parses it.
     */
    fun uploadPart(data: ByteArray, uploadId: String, key: String, partNumber: Int, callback: Callback?): String? {
        val requestBody = ProgressRequestBody
            .create(MediaType.parse("video/mp4"), data, callback)
        // The part bytes go in the form field named filename, with key as the file name. partSize
        // is the actual byte count, so the final part may be smaller than 5 MB.
        val multipartBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("filename", key, requestBody)
            .addFormDataPart("uploadId", uploadId)
            .addFormDataPart("key", key)
            .addFormDataPart("partNumber", partNumber.toString())
            .addFormDataPart("partSize", data.size.toString())
            .build()

        val signedUrl = RequestSigner.sign(getApiHost(), "/api/open/upload/part.htm", getAppKey(), getHeaders())
        val request = Request.Builder()
            .url(signedUrl)
            .post(multipartBody)
            .build()
        // execute blocks the calling thread until the response arrives.
        return httpClient.newCall(request).execute().body()?.string()
    }

}
