/*
 * Shows discovery feeds five at a time from a single list fetched in requestPage, with a button
 * that rotates the visible window through that list and buttons for contact and sharing.
 * requestPage caches the fetched view models in feedList, hides the change button when there are
 * five or fewer, and returns onRefresh(). The change button moves startIndex forward and replaces
 * the adapter items with a new onRefresh() result without fetching again. Pull-to-refresh and
 * load-more are both turned off.
 */
package cn.callalin.android.voyager.lib.business.ucenter.follow

import android.view.View
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.share.refactor.ShareChannel
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.business.feedlist.BaseFeedListFragment
import cn.callalin.android.voyager.lib.business.feedlist.FeedParser
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedBaseViewModel
import cn.callalin.android.voyager.lib.framework.share.ShareHelper
import kotlinx.android.synthetic.main.vyg__discovery_fragment.*

class RecommendPageFragment : BaseFeedListFragment() {

    // Start of the visible window in feedList; the modulo in the change handler keeps it in 0
    // until feedList.size.
    private var startIndex = 0
    private val pageSize = 5
    private val feedList = ArrayList<FeedBaseViewModel>()

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__discovery_fragment
    }

    override fun initView(contentView: View) {
        super.initView(contentView)
        changeTv.setOnClickListener {
            startIndex += pageSize
            // The offset wraps around the list, e.g. with 12 feeds it goes 0, 5, 10, then 15 % 12
            // = 3.
            startIndex %= feedList.size
            // The new window comes from the cached feedList; no request is made.
            adapter.replaceItems(onRefresh())
        }

        contactIv.setOnClickListener(ContactClickListener)
        wxIv.setOnClickListener(WeixinShareClickListener)
        qqIv.setOnClickListener(QqShareClickListener)
    }

    private object ContactClickListener : View.OnClickListener {
        override fun onClick(view: View) {
        }
    }

    private object WeixinShareClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            ShareHelper.shareBearingToChannel(ShareChannel.WEIXIN)
        }
    }

    private object QqShareClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            ShareHelper.shareBearingToChannel(ShareChannel.QQ)
        }
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestPage(pageModel: PageModel): List<FeedBaseViewModel>? {
        val viewModels = FeedParser.toViewModels(FollowApi.getDiscoveryFeeds())
        if (CollectionUtils.isNotEmpty(viewModels)) {
            // The cache is replaced only when the fetch returns feeds, so an empty result keeps
            // the previous feeds.
            feedList.clear()
            feedList.addAll(viewModels!!)
            runIfAlive {
                if (feedList.size <= pageSize) {
                    changeTv.visibility = View.GONE
                } else {
                    changeTv.visibility = View.VISIBLE
                }
            }
        }
        // startIndex is not reset here, so the returned window starts at the last rotated
        // position.
        return onRefresh()
    }

    // Returns the current page of pageSize items, wrapping around to the start of the list
    fun onRefresh(): List<FeedBaseViewModel> {
        val listSize = feedList.size
        // Five or fewer feeds are returned whole, as feedList itself rather than a copy.
        if (listSize <= pageSize) {
            return feedList
        } else {
            val endIndex = startIndex + pageSize
            if (endIndex <= listSize) {
                // E.g. startIndex 5 with 12 feeds gives endIndex 10, which fits, so items 5 to 9
                // are returned as a view of feedList.
                return feedList.subList(startIndex, endIndex)
            } else {
                // E.g. startIndex 10 with 12 feeds gives endIndex 15, so items 10 and 11 are
                // copied and items 0 to 2 appended, still five items; the copy keeps addAll from
                // writing into feedList through a subList view.
                val subList = feedList.subList(startIndex, listSize).toMutableList()
                subList.addAll(feedList.subList(0, endIndex - listSize))
                return subList
            }
        }
    }

    override fun isPullRefreshEnabled(): Boolean {
        return false
    }

    override fun isLoadMoreEnabled(): Boolean {
        return false
    }
}
