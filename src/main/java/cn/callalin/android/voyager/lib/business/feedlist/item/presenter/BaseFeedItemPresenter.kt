/*
 * Gives feed row presenters a common base over the generic item presenter, with one helper that
 * resets a row's avatar, name and follow views by finding them in the row's view.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.BaseFeedItem
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedBaseViewModel

open class BaseFeedItemPresenter<V : BaseFeedItem, VM : FeedBaseViewModel>(ui: V) :
    BaseItemPresenter<V, VM>(ui) {

    /**
     * A row bound with no user drops the previous user's avatar, name, follow button and profile
     * taps.
     */
    protected fun clearUser() {
        val avatarIv = ui.view.findViewById<ImageView>(R.id.avatarIv)
        // Setting the default drawable replaces whatever image a recycled row still shows.
        avatarIv.setImageResource(R.drawable.vyg__user_avatar_default)
        avatarIv.setOnClickListener(null)
        val nameTv = ui.view.findViewById<TextView>(R.id.nameTv)
        nameTv.text = ""
        nameTv.setOnClickListener(null)
        // The follow button is hidden with GONE rather than emptied, so it takes no layout space
        // in the row.
        ui.view.findViewById<TextView>(R.id.followTv).visibility = View.GONE
    }
}
