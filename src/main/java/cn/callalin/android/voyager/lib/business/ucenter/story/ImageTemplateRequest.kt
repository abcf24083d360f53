/*
 * Asks the server for a video template that fits a given number of images and returns the parsed
 * TemplateData; the image count goes into the query string as given.
 */
package cn.callalin.android.voyager.lib.business.ucenter.story

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.business.video.template.list.TemplateData

class ImageTemplateRequest : ApiConfig() {

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun fetchTemplateByImages(imgCount: Int): TemplateData {
        // A null data payload makes the !! operator throw NullPointerException, so the method
        // never returns null.
        return get("/api/open/video/get-template-by-images.htm?imgCnt=$imgCount")
            .getData(TemplateData::class.java)!!
    }

}
