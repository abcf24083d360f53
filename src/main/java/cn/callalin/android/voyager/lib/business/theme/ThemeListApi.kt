/*
 * Fetches one page of themes, always asking for 20 items, and wraps each returned FeedSection in a
 * ThemeItemViewModel.
 */
package cn.callalin.android.voyager.lib.business.theme

import cn.callalin.android.voyager.lib.base.api.ApiConfig
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection
import cn.callalin.android.voyager.lib.business.theme.item.ThemeItemViewModel

class ThemeListApi : ApiConfig() {

    fun loadThemes(pageModel: PageModel) : List<ThemeItemViewModel>? {
        val sb = StringBuilder()
        sb.append("/api/open/compilation/list.htm")
        sb.append("?page=")
                .append(pageModel.page)
                .append("&limit=")
                .append(20)
        val response = get(sb.toString())
        // Gives null rather than an empty list when getDataArray returns null.
        return response.getDataArray(FeedSection::class.java)?.map {
            ThemeItemViewModel(it)
        }
    }
}
