/*
 * Supplies the image row's layout to BaseViewHolder through getLayoutId, and ImageItemHolder looks
 * up its cover view there.
 */
package cn.callalin.android.voyager.lib.business.media.list.item

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

class ImageItemUi(viewGroup: ViewGroup) : BaseViewHolder(viewGroup) {
    override fun getLayoutId(): Int {
        return R.layout.vyg__media_list_item_image
    }
}
