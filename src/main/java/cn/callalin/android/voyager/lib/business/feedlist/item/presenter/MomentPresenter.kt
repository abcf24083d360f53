/*
 * Reuses FeedMomentPresenter3's binding for a MomentItem, replacing only the moment step with the
 * item's own image binding.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import cn.callalin.android.voyager.lib.business.feedlist.item.cell.MomentItem
import cn.callalin.android.voyager.lib.business.moment.model.Moment

class MomentPresenter(ui: MomentItem) : FeedMomentPresenter3(ui) {
    override fun bindMoment(moment: Moment) {
        ui.bindImages(moment)
    }
}
