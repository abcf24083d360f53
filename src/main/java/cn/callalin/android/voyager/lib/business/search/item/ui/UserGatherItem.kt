/*
 * Row holder for a grouped-users search result; its sole behaviour is naming the user-gather
 * layout for BaseViewHolder.
 */
package cn.callalin.android.voyager.lib.business.search.item.ui

import android.view.ViewGroup

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

/**
 * 搜索结果-用户集合
 */
class UserGatherItem(ui: ViewGroup) : BaseViewHolder(ui) {

    override fun getLayoutId(): Int = R.layout.vyg__search_result_user_gather_item
}
