/*
 * Lists a guest user's moments, page by page, and keeps their comment and like counts current
 * while the fragment lives. requestData turns each API moment into an image, video or plain moment
 * view model. The adapter picks a presenter from the view type. Comment events from EventBus and
 * like callbacks from ZanManager both find the first item with the matching moment id. They change
 * its counters in place and redraw that position. Registration happens in initView and loadData,
 * and both registrations are undone in onDestroy.
 */
package cn.callalin.android.voyager.lib.business.ucenter.guest

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.comment.ZanCallback
import cn.callalin.android.voyager.lib.business.comment.ZanManager
import cn.callalin.android.voyager.lib.business.feedlist.FeedParser
import cn.callalin.android.voyager.lib.business.feedlist.FeedType
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedMomentViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.business.moment.model.Moment
import cn.callalin.android.voyager.lib.business.ucenter.momentitem.MomentImagePresenter
import cn.callalin.android.voyager.lib.business.ucenter.momentitem.MomentItemViewHolder
import cn.callalin.android.voyager.lib.business.ucenter.momentitem.MomentPresenter
import cn.callalin.android.voyager.lib.business.ucenter.momentitem.MomentVideoPresenter
import cn.callalin.android.voyager.lib.framework.event.CommentDeletedEvent
import cn.callalin.android.voyager.lib.framework.event.CommentEvent
import de.greenrobot.event.EventBus

open class GuestMomentFragment : GuestBaseFragment() {

    /**
     * A single instance, so the same object that is added in loadData is the one removed in
     * onDestroy.
     */
    private val likeListener = LikeListener()

    override fun initView(contentView: View) {
        super.initView(contentView)

        EventBus.getDefault().register(this)
    }

    override fun loadData() {
        super.loadData()

        // Runs on every loadData call, after the base load has been started.
        ZanManager.addCallback(likeListener)
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestData(pageModel: PageModel): List<VygBaseItemViewModel>? {
        // A null result gives an empty list, not null.
        val moments = GuestApi().getMoments(userId, wxToken, pageModel)
        val result = ArrayList<VygBaseItemViewModel>()
        if (moments != null) {
            for (moment in moments) {
                // Each moment gets a fresh FeedItem. Types other than image and video become
                // MOMENT_NORMAL view models.
                if (moment.type == Moment.MomentType.IMAGE.value) {
                    val value = FeedParser.createMomentImage(moment, FeedItem())
                    result.add(value)
                } else if (moment.type == Moment.MomentType.VIDEO.value) {
                    val value = FeedParser.createMomentVideo(moment, FeedItem())
                    result.add(value)
                } else {
                    val value = FeedMomentViewModel(VygBaseItemViewModel.Type.MOMENT_NORMAL, FeedItem(), moment)
                    result.add(value)
                }
            }
        }
        return result
    }

    override fun createAdapter(): BaseItemAdapter<*> {
        val adapter = MomentAdapter()
        adapter.setRetryClickListener(View.OnClickListener { refresh() })
        adapter.setItemClickListener(View.OnClickListener { onLoadMore() })
        return adapter
    }

    @Suppress("unused")
    public fun onEventMainThread(event: CommentEvent) {
        // Only moment content is handled. The item is matched by comparing event.time with
        // momentId.
        if (event.index == FeedType.Content.MOMENT.type) {
            val items = adapter.items
            for (i in items.indices) {
                val viewModel = items[i]
                if (viewModel is FeedMomentViewModel && viewModel.moment.momentId == event.time) {
                    // The FeedItem and the Moment are both bumped so that the two counts stay
                    // equal. Only the first match is updated.
                    viewModel.feedItem.addCommentCnt(1)
                    viewModel.moment.addCommentCnt(1)
                    updateItem(i, viewModel)
                    break
                }
            }
        }
    }

    @Suppress("unused")
    public fun onEventMainThread(event: CommentDeletedEvent) {
        if (event.index == FeedType.Content.MOMENT.type) {
            val items = adapter.items
            for (i in items.indices) {
                val viewModel = items[i]
                if (viewModel is FeedMomentViewModel && viewModel.moment.momentId == event.time) {
                    // Mirrors the CommentEvent handler, decrementing both counters by one.
                    viewModel.feedItem.addCommentCnt(-1)
                    viewModel.moment.addCommentCnt(-1)
                    updateItem(i, viewModel)
                    break
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the ZanManager and EventBus registrations so that no callback reaches the
        // destroyed fragment.
        ZanManager.removeCallback(likeListener)
        EventBus.getDefault().unregister(this)
    }

    override public fun getStatName(): String {
        return "客人态动态列表页"
    }

    /**
     * Scoped to moment content by the ZanCallback constructor argument.
     */
    private inner class LikeListener : ZanCallback(FeedType.Content.MOMENT) {
        override public fun onZan(momentId: Long, objType: FeedType.Content, isLiked: Boolean) {
            val items = adapter.items
            for (i in items.indices) {
                val viewModel = items[i]
                if (viewModel is FeedMomentViewModel && viewModel.moment.momentId == momentId) {
                    // The count changes only when the state flips. For example, liked=true and
                    // isLiked=false gives -1, and liked=false and isLiked=true gives +1. A
                    // repeated callback with the same state leaves the count unchanged.
                    if (viewModel.moment.liked && !isLiked) {
                        viewModel.moment.addLikeCnt(-1)
                    } else if (viewModel.moment.liked != isLiked) {
                        viewModel.moment.addLikeCnt(1)
                    }
                    // Set after the comparison, because the comparison needs the old state.
                    viewModel.moment.liked = isLiked
                    updateItem(i, viewModel)
                    break
                }
            }
        }
    }

    internal class MomentAdapter : BaseItemAdapter<FeedMomentViewModel>() {

        override fun createCustomItemView(viewGroup: ViewGroup, i: Int): ItemView {
            return MomentItemViewHolder(viewGroup, i)
        }

        override fun createCustomPresenter(itemView: ItemView?, i: Int): BaseItemPresenter<*, *> {
            // The view type is used as an ordinal of Type, so it must be a valid index or values()
            // throws.
            val type = VygBaseItemViewModel.Type.values()[i]
            return when (type) {
                VygBaseItemViewModel.Type.MOMENT_NORMAL,
                VygBaseItemViewModel.Type.MOMENT_IMAGE_1_PORT,
                VygBaseItemViewModel.Type.MOMENT_IMAGE_1_LAND,
                VygBaseItemViewModel.Type.MOMENT_IMAGE_3_PORT,
                VygBaseItemViewModel.Type.MOMENT_IMAGE_3_LAND,
                VygBaseItemViewModel.Type.MOMENT_IMAGE_6_LAND,
                VygBaseItemViewModel.Type.MOMENT_IMAGE_1_LAND_1_PORT,
                VygBaseItemViewModel.Type.MOMENT_IMAGE_4_LAND_1_PORT ->
                    MomentImagePresenter(itemView as MomentItemViewHolder)
                // Video layouts get the video presenter, and every other type falls through to the
                // plain MomentPresenter.
                VygBaseItemViewModel.Type.MOMENT_VIDEO_PORT,
                VygBaseItemViewModel.Type.MOMENT_VIDEO_LAND ->
                    MomentVideoPresenter(itemView as MomentItemViewHolder)
                else ->
                    MomentPresenter(itemView as MomentItemViewHolder)
            }
        }
    }

    companion object Factory {
        /**
         * The argument keys must match the ones GuestBaseFragment reads.
         */
        fun newInstance(userId: String, wxToken: String): GuestMomentFragment {
            val fragment = GuestMomentFragment()
            val args = Bundle()
            args.putString("key.profileUserId", userId)
            args.putString("key.profileWxToken", wxToken)
            fragment.arguments = args
            return fragment
        }
    }
}
