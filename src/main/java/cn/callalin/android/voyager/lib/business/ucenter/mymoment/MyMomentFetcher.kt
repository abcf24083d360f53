/*
 * Loads one page of moments from the mine endpoint, with the page number taken from the page model
 * and a fixed limit of 10, and parses the response's data array into Moment objects.
 */
package cn.callalin.android.voyager.lib.business.ucenter.mymoment

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.business.moment.model.Moment

class MyMomentFetcher: ApiConfig() {

    @Throws(InternalException::class, ApiException::class, HttpException::class)
    fun loadMoments(pageModel: PageModel): List<Moment>? = get("/api/open/moment/mine.htm?page=" + pageModel.page + "&limit=10")
            .getDataArray(Moment::class.java)

}
