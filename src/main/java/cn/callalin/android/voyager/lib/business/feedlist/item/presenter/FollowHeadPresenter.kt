/*
 * Binds the follow-feed head tip so the user can dismiss it with the knowTv button.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import android.view.View
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedBaseViewModel
import cn.callalin.android.voyager.lib.util.PrefsUtils

class FollowHeadPresenter(ui: FollowFeedHeadView) : BaseItemPresenter<FollowFeedHeadView, FeedBaseViewModel>(ui) {
    override fun bindModel(viewModel: FeedBaseViewModel) {
        super.bindModel(viewModel)
        // Dismissing hides the cell, shrinks its layout height to 1 pixel, and then stores true
        // under key__home_follow_add_tip through PrefsUtils.
        view.itemView.findViewById<TextView>(R.id.knowTv).setOnClickListener {
            view.itemView.visibility = View.GONE
            var params = view.itemView.layoutParams
            params.height = 1
            view.itemView.layoutParams = params

            PrefsUtils.putBoolean("key__home_follow_add_tip", true)
        }
    }
}
