/*
 * Presents the feed's header row, which holds a banner carousel and a search box. Construction
 * wires a banner controller to the row's banner view and sizes it once from the screen width. Each
 * bind then hands the view model's item list to that controller and reattaches the search
 * listener.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import android.view.View
import android.widget.LinearLayout
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.feedlist.banner.BannerController
import cn.callalin.android.voyager.lib.business.feedlist.banner.BannerView
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.CircleHeaderItem
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedCircleHeaderViewModel
import cn.callalin.android.voyager.lib.business.search.SearchLauncher
import cn.callalin.android.voyager.lib.util.DisplayUtils

class FeedCircleHeaderPresenter(ui: CircleHeaderItem) : BaseFeedItemPresenter<CircleHeaderItem, FeedCircleHeaderViewModel>(ui) {
    private val bannerPresenter: BannerController

    init {
        val v = ui.view
        bannerPresenter = BannerController(v.findViewById<BannerView>(R.id.banner_view))
        val w = DisplayUtils.getScreenWidth()
        // Height keeps a 375:220 width-to-height ratio, so a 1080-pixel screen gives 1080 * 220 /
        // 375 = 633 after integer division.
        val h = w * 220 / 375
        bannerPresenter.setBannerViewPagerSize(w, h)
    }

    override fun bind(viewModel: FeedCircleHeaderViewModel, position: Int) {
        super.bind(viewModel, position)
        bannerPresenter.setItems(viewModel.itemList)
        view.view
            .findViewById<LinearLayout>(R.id.searchLayout)
            .setOnClickListener(SearchClickListener)
    }

    /**
     * One stateless listener object is shared by every header row, so each rebind sets the same
     * instance.
     */
    private object SearchClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            SearchLauncher.startSearch()
        }
    }
}
