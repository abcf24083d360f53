/*
 * Builds the rows of the point list. Every item, whatever its view type, gets a
 * SelectMyPointHolder and a MyPointItem presenter wired to this adapter's selection listener.
 */
package cn.callalin.android.voyager.lib.business.search.fragment.mypoint

import android.view.ViewGroup

import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel

class MyPointListAdapter : BaseItemAdapter<VygBaseItemViewModel>() {

    /**
     * Copied into each presenter when it is created, so it must be set before rows are built;
     * presenters made earlier keep the old value.
     */
    private var selectListener: PointSelectListener? = null

    fun setSelectListener(listener: PointSelectListener?) {
        this.selectListener = listener
    }

    override fun createCustomItemView(viewGroup: ViewGroup?, i: Int): ItemView {
        val selectMyPointUI = SelectMyPointHolder(viewGroup)
        return selectMyPointUI
    }

    override fun createCustomPresenter(itemView: ItemView?, i: Int)
            : BaseItemPresenter<*, *> {
        // This cast holds because createCustomItemView always returns a SelectMyPointHolder.
        val pointItem = MyPointItem(itemView as SelectMyPointHolder)
        pointItem.setSelectListener(selectListener)
        return pointItem
    }
}
