/*
 * Lists the moments the signed-in user has collected as a paged feed. requestPage fetches one page
 * from LikeListApi and turns each Moment into a FeedMomentViewModel. A FeedItem carries the
 * moment's like flag, id and like/comment counts, and the item type is picked from the moment
 * type, the image layout or the video orientation. A LoginStateTracker, checked on every resume,
 * reloads the list when the login changes, and removing the last item starts a fresh load.
 */
package cn.callalin.android.voyager.lib.business.ucenter.collection

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.circle.multiImg.MultiImgType
import cn.callalin.android.voyager.lib.business.circle.multiImg.MultiImgTypeResolver
import cn.callalin.android.voyager.lib.business.comment.like.LikeListApi
import cn.callalin.android.voyager.lib.business.feedlist.BaseFeedListFragment
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedMomentViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.business.moment.model.Moment
import cn.callalin.android.voyager.lib.framework.login.LoginStateTracker
import cn.callalin.android.voyager.lib.framework.login.Refreshable
import cn.callalin.android.voyager.lib.framework.model.DataCount
import cn.callalin.android.core.utils.CollectionUtils

class MomentCollectionFragment : BaseFeedListFragment() {

    /**
     * Its callback reloads the whole list; onResume calls refreshUserId on it each time the page
     * comes back.
     */
    private val refreshHelper = LoginStateTracker(object : Refreshable {
        override fun onLoginStateChanged() {
            refresh()
        }
    })

    override fun requiresLogin(): Boolean {
        return true
    }

    /**
     * Drops the row locally without any request; once the list is empty, startInitialLoad fetches
     * again from the start.
     */
    override fun removeItem(position: Int): Boolean {
        adapter.items.removeAt(position)
        adapter.notifyDataChanged()

        if (CollectionUtils.isEmpty(adapter.items)) {
            startInitialLoad()
        }

        return true
    }

    /**
     * Errors from the API call are not caught here; they leave requestPage for its caller to
     * handle.
     */
    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestPage(pageModel: PageModel): MutableList<FeedMomentViewModel>? {
        val originList = LikeListApi().listMoments(pageModel.page)

        val list = mutableListOf<FeedMomentViewModel>()

        // A null result skips the loop, and an empty list is returned. Otherwise one view model is
        // added per moment, in the order received.
        originList?.forEach { m ->
            val feedItem = FeedItem().apply {
                liked = m.liked
                contentId = m.momentId
                count = DataCount.Count().apply {
                    likeCnt = m.likeCnt
                    commentCnt = m.commentCnt
                }
            }

            list.add(
                    when {
                        m.type == Moment.MomentType.IMAGE.value -> {
                            // The images' layout picks the view type; for example, ThreePortrait
                            // maps to MOMENT_IMAGE_3_PORT. Any resolved layout not listed below
                            // falls back to MOMENT_NORMAL.
                            val type = MultiImgTypeResolver().resolveType(m.images)
                            FeedMomentViewModel(
                                    when (type) {
                                        MultiImgType.SingleLandscape -> VygBaseItemViewModel.Type.MOMENT_IMAGE_1_LAND
                                        MultiImgType.SinglePortrait -> VygBaseItemViewModel.Type.MOMENT_IMAGE_1_PORT
                                        MultiImgType.ThreeLandscape -> VygBaseItemViewModel.Type.MOMENT_IMAGE_3_LAND
                                        MultiImgType.ThreePortrait -> VygBaseItemViewModel.Type.MOMENT_IMAGE_3_PORT
                                        MultiImgType.SixLandscape -> VygBaseItemViewModel.Type.MOMENT_IMAGE_6_LAND
                                        MultiImgType.LandscapePortrait -> VygBaseItemViewModel.Type.MOMENT_IMAGE_1_LAND_1_PORT
                                        MultiImgType.Landscape4Portrait -> VygBaseItemViewModel.Type.MOMENT_IMAGE_4_LAND_1_PORT
                                        else -> VygBaseItemViewModel.Type.MOMENT_NORMAL
                                    },
                                    feedItem, m)
                        }
                        m.type == Moment.MomentType.VIDEO.value -> {
                            val video = m.video
                            // Vertical videos get the portrait video type, and all others get the
                            // landscape one.
                            if (video.isVertical())
                                FeedMomentViewModel(VygBaseItemViewModel.Type.MOMENT_VIDEO_PORT, feedItem, m)
                            else
                                FeedMomentViewModel(VygBaseItemViewModel.Type.MOMENT_VIDEO_LAND, feedItem, m)
                        }
                        else -> FeedMomentViewModel(VygBaseItemViewModel.Type.MOMENT_NORMAL, feedItem, m)
                    }
            )
        }

        return list

    }

    override fun isLazyLoadEnabled(): Boolean {
        return true
    }

    override fun getStatName(): String {
        return "动态收藏列表"
    }

    override fun onResume() {
        super.onResume()
        refreshHelper.refreshUserId()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
