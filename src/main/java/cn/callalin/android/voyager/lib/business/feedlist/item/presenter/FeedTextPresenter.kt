/*
 * Writes a feed item's title into the titleTv view of a CircleTextItem cell after the base class
 * binds; the class is open, so subclasses can extend this binding.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.CircleTextItem
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedTextViewModel

open class FeedTextPresenter(ui: CircleTextItem) : BaseItemPresenter<CircleTextItem, FeedTextViewModel>(ui) {
    override fun bind(model: FeedTextViewModel, position: Int) {
        super.bind(model, position)
        with(view.view) {
            // The view is looked up on every bind, so no reference is cached between rows.
            findViewById<TextView>(R.id.titleTv).text = model.feedItem.title
        }
    }
}
