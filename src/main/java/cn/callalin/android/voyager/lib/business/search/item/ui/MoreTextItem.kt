/*
 * Row holder for the "more" entry in search results; MoreTextPresenter looks up moreTv inside this
 * layout.
 */
package cn.callalin.android.voyager.lib.business.search.item.ui

import android.view.ViewGroup

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

class MoreTextItem(parent: ViewGroup) : BaseViewHolder(parent) {

    override fun getLayoutId(): Int = R.layout.vyg__search_more_text_item
}
