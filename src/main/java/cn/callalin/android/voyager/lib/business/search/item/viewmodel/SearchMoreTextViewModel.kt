/*
 * Search-list item model for a "more" text row, carrying a tab type, a navigation title and an
 * optional protocol.
 */
package cn.callalin.android.voyager.lib.business.search.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel

class SearchMoreTextViewModel(val tabType: Int, val navTitle: String, val navProtocol: String?) : VygBaseItemViewModel(VygBaseItemViewModel.Type.SEARCH_LIST_MORE_TEXT) {
}
