/*
 * Binds a moment by passing it unchanged to the view holder's image binding.
 */
package cn.callalin.android.voyager.lib.business.ucenter.momentitem

import cn.callalin.android.voyager.lib.business.moment.model.Moment

class MomentImagePresenter(ui: MomentItemViewHolder) : MomentPresenter(ui) {

    override fun bindMoment(moment: Moment) {
        ui.bindImages(moment)
    }
}
