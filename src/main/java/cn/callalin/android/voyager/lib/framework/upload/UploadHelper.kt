package cn.callalin.android.voyager.lib.framework.upload

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.api.upload.FileUploadApi
import cn.callalin.android.core.api.upload.UploadImageResult
import cn.callalin.android.core.api.upload.UploadResult
import cn.callalin.android.core.http.callback.Callback
import java.io.File
import java.io.IOException

/**
 * The app's uploads of media files (point pictures, voice notes and videos, route files) to the
 * upload host through FileUploadApi; each call answers where the file can be fetched from.
 */
object UploadHelper {
    private const val BUCKET = "voyager"

    private fun api() = FileUploadApi(BUCKET, null, null)

    @JvmStatic
    @Throws(InternalException::class, HttpException::class, ApiException::class, IOException::class)
    fun uploadImage(file: File): UploadImageResult = api().uploadImage(file)

    @JvmStatic
    @Throws(InternalException::class, HttpException::class, ApiException::class, IOException::class)
    fun uploadAudio(file: File): UploadResult = api().uploadAudio(file)

    @JvmStatic
    @JvmOverloads
    @Throws(InternalException::class, HttpException::class, ApiException::class, IOException::class)
    fun uploadVideo(file: File, callback: Callback? = null): UploadResult = api().uploadVideo(file, callback)

    @JvmStatic
    @Throws(InternalException::class, HttpException::class, ApiException::class, IOException::class)
    fun uploadFile(file: File): UploadResult = api().uploadGeneralFile(file)
}
