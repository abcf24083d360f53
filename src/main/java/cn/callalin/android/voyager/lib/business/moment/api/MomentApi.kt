/*
 * Wraps three moment endpoints: create sends the moment as one JSON multipart field, while view
 * and delete pass the id in the query string over GET.
 */
package cn.callalin.android.voyager.lib.business.moment.api

import cn.callalin.android.core.http.HttpParam
import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.business.moment.model.Moment
import com.alibaba.fastjson.JSON

class MomentApi : ApiConfig() {

    /**
     * 创建用户动态
     */
    fun createMoment(moment: Moment): Moment {
        val list = ArrayList<HttpParam>().apply { add(HttpParam("moment", JSON.toJSONString(moment))) }
        // The returned Moment is parsed from the response data, not the argument passed in.
        return postMultipart("/api/open/moment/create.htm", list).getData(Moment::class.java)
    }

    /**
     * 查看用户动态
     */
    fun getMoment(momentId: Long): Moment {
        return get("/api/open/moment/view.htm?momentId=$momentId").getData(Moment::class.java)
    }

    /**
     * 删除用户动态
     */
    fun deleteMoment(momentId: Long): Boolean {
        val response = get("/api/open/moment/del.htm?momentId=$momentId")
        return response.isSuccess
    }

}
