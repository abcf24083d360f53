/*
 * Supplies the view holder for one moment video item, returning vyg__moment_video_item from
 * BaseViewHolder's getLayoutId hook.
 */
package cn.callalin.android.voyager.lib.business.moment.video.item.holder

import android.view.ViewGroup

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

class VideoItemHolder(parent: ViewGroup)
    : BaseViewHolder(parent) {

    override fun getLayoutId() = R.layout.vyg__moment_video_item
}
