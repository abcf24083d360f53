package cn.callalin.android.voyager.lib.business.column.video.item

import android.view.ViewGroup

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

class ColumnVideoItemUI(
    viewGroup: ViewGroup)
    : BaseViewHolder(viewGroup) {

    /**
     * This layout supplies the coverIv, titleTv and descTv views that the presenter binds.
     */
    override fun getLayoutId(): Int {
       return R.layout.vyg__column_video_item
    }
}
