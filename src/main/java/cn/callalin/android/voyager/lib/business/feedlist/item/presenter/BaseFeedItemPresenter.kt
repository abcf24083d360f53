package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.BaseFeedItem
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedBaseViewModel

/**
 * Shared base for feed item presenters, tying a BaseFeedItem view to a FeedBaseViewModel.
 */
open class BaseFeedItemPresenter<V : BaseFeedItem, VM : FeedBaseViewModel>(ui: V) :
    BaseItemPresenter<V, VM>(ui) {
}
