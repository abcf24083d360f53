/*
 * Opens the place detail screen for the bound place's siteId when its card is tapped; a new
 * listener is attached each time a card is shown.
 */
package cn.callalin.android.voyager.lib.business.article.map

import android.view.View

import cn.callalin.android.voyager.lib.business.place.detail.PlaceDetailActivity
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel

/**
 * 场地卡片点击
 */
internal class PlaceCardClickListener(private val model: PlaceModel) : View.OnClickListener {

    override fun onClick(view: View?) {
        PlaceDetailActivity.start(model.siteId)
    }
}
