/*
 * Feed cell holder whose only customization is supplying the circle text layout resource.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.cell

import android.view.ViewGroup

import cn.callalin.android.voyager.lib.R

class CircleTextItem(parent: ViewGroup) : BaseFeedItem(parent) {
    override fun getLayoutId() = R.layout.vyg__circle_text
}
