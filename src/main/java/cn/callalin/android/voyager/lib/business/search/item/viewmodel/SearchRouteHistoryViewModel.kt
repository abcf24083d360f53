/*
 * Route-history item model holding one keyword, using the base's default type.
 */
package cn.callalin.android.voyager.lib.business.search.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel

class SearchRouteHistoryViewModel(val kw: String) : VygBaseItemViewModel() {
}
