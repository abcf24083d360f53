/*
 * Builds request paths for the video template list and for a single template's detail, sends them
 * through the inherited get call and maps the response data into TemplateModel or TemplateData.
 * Both methods declare the core API exceptions, so callers must handle network and server
 * failures.
 */
package cn.callalin.android.voyager.lib.business.video.template.list

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel

class TemplateApi : ApiConfig() {
    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun fetchTemplates(pageModel: PageModel, categoryId: Long): TemplateModel {
        val path = StringBuilder("/api/open/video/template.htm?page=${pageModel.page}")
        // A categoryId of zero or below adds no category parameter, so only the page is sent.
        if (categoryId > 0) {
            path.append("&categoryId=$categoryId")
        }
        return get(path.toString())
                .getData(TemplateModel::class.java)
    }

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun fetchTemplateDetail(templateId: Long): TemplateData {
        return get("/api/open/video/template-detail.htm?templateId=$templateId")
                .getData(TemplateData::class.java)
    }
}
