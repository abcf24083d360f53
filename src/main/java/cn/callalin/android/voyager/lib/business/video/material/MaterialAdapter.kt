/*
 * Plugs material rows into the shared BaseItemAdapter. Every row, whatever its view type, gets a
 * MaterialItemView paired with a MaterialItemPresenter. The onMaterialClick callback is passed
 * unchanged to every presenter, so whether a click is accepted depends on the Boolean that
 * callback returns.
 */
package cn.callalin.android.voyager.lib.business.video.material

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.business.video.material.item.MaterialItemPresenter
import cn.callalin.android.voyager.lib.business.video.material.item.MaterialItemView
import cn.callalin.android.voyager.lib.business.video.material.item.MaterialItemViewModel

class MaterialAdapter(
        private val onMaterialClick: (MediaDataItem) -> Boolean
) : BaseItemAdapter<MaterialItemViewModel>() {

    override fun createCustomItemView(viewGroup: ViewGroup, viewType: Int): ItemView? {
        return MaterialItemView(viewGroup)
    }

    override fun createCustomPresenter(itemView: ItemView, viewType: Int): BaseItemPresenter<*, *> {
        return MaterialItemPresenter(itemView as MaterialItemView, onMaterialClick)
    }

}
