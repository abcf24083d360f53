/*
 * Row holder for route search history, supplying the same history-item layout that HistoryItem
 * uses for POI history.
 */
package cn.callalin.android.voyager.lib.business.search.item.ui

import android.view.ViewGroup

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

/**
 * 搜索-路线历史
 */
class RouteHistoryItem(parent: ViewGroup) : BaseViewHolder(parent) {

    override fun getLayoutId(): Int = R.layout.vyg__search_history_item
}
