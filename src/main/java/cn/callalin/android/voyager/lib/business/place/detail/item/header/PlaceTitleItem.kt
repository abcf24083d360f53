/*
 * Renders the place header with its title, an altitude label and an optional character tag.
 * bindModel sets the texts, and renderCharacter shows or hides the tag frame.
 */
package cn.callalin.android.voyager.lib.business.place.detail.item.header

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.place.detail.PlaceDetailModel
import cn.callalin.android.voyager.lib.business.place.detail.item.viewmodel.PlaceTiltleViewModel

/**
 * 头部title
 */
class PlaceTitleItem(ui: cn.callalin.android.voyager.lib.business.place.detail.item.view.PlaceHeaderTitleItem)
    : BaseItemPresenter<cn.callalin.android.voyager.lib.business.place.detail.item.view.PlaceHeaderTitleItem, PlaceTiltleViewModel>(ui) {

    override fun bindModel(viewModel: PlaceTiltleViewModel) {
        super.bindModel(viewModel)
        val placeModel = viewModel.placeModel
        ui.itemView.findViewById<TextView>(R.id.titleTv).text = placeModel.title
        // toInt drops any fraction, so an altitude of 3750.8 is shown as 海拔3750m.
        ui.itemView.findViewById<TextView>(R.id.altTv).text = "海拔" + placeModel.alt.toInt() + "m"
        renderCharacter(placeModel)
    }

    private fun renderCharacter(model: PlaceDetailModel) {
        val layout = ui.itemView.findViewById<FrameLayout>(R.id.characterLayout)
        val tv = ui.itemView.findViewById<TextView>(R.id.characterTv)
        // An empty character hides the whole frame rather than leaving a blank tag.
        if (StringUtils.isNotEmpty(model.character)) {
            layout.visibility = View.VISIBLE
            tv.text = model.character
        } else {
            layout.visibility = View.GONE
        }
    }
}
