/*
 * Builds route list rows: each row gets a RouteItemHolder view and a RouteItemPresenter, which
 * takes that holder and the RouteItemParams a concrete subclass returns from getParams().
 */
package cn.callalin.android.voyager.lib.business.route.item

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.business.ucenter.item.route.MyRouteItemViewModel

abstract class RouteItemAdapter : BaseItemAdapter<MyRouteItemViewModel>() {

    abstract fun getParams(): RouteItemParams

    override fun createCustomItemView(group: ViewGroup?, i: Int): ItemView {
        return RouteItemHolder(group)
    }

    override fun createCustomPresenter(itemView: ItemView?, i: Int): BaseItemPresenter<*, *> {
        // The cast only holds if the ItemView came from createCustomItemView; getParams() is
        // called again for each presenter created.
        return RouteItemPresenter(itemView as RouteItemHolder, getParams())
    }
}
