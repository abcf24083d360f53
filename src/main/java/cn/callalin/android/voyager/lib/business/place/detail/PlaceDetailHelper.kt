/*
 * Links the place detail screen to shared services. It sends a like toggle for the place through
 * ZanManager and passes the outcome back to the fragment. It also keeps the section nav bar in
 * step with the list by mapping the top visible item's view type to a tab index. setFragment must
 * be called before any result can reach the fragment.
 */
package cn.callalin.android.voyager.lib.business.place.detail

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.comment.CommentCallback
import cn.callalin.android.voyager.lib.business.comment.ZanManager
import cn.callalin.android.voyager.lib.business.feedlist.FeedType
import cn.callalin.android.voyager.lib.framework.tab.CustomNavLayout
import cn.callalin.android.voyager.lib.util.ToastUtils
import java.lang.ref.WeakReference

class PlaceDetailHelper {
    /**
     * Held weakly so that a pending like callback does not keep a closed fragment alive.
     */
    private var fragmentRef: WeakReference<PlaceDetailFragment>? = null

    fun setFragment(fragment: PlaceDetailFragment) {
        fragmentRef = WeakReference(fragment)
    }

    /**
     * Yields null once the fragment is collected, destroyed or detached, so late callbacks are
     * dropped instead of touching a dead UI.
     */
    private val fragment
        get() = fragmentRef?.get()?.let {
            if (it.isDestroyedOrDetached) null else it
        }

    fun toggleLike(placeDetailModel: PlaceDetailModel) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast("请打开网络连接")
        } else {
            // Passes the current liked state, not the wanted one, and the fragment learns only
            // whether the call succeeded.
            ZanManager.zan(placeDetailModel.siteId, placeDetailModel.liked, FeedType.Content.PLACE, object : CommentCallback() {
                override fun onCommentUpdated(id: Long, firstState: Boolean, isSuccess: Boolean) {
                    fragment?.onLikeResult(isSuccess)
                }
            })
        }
    }

    fun syncNavSelection(recyclerView: RecyclerView, customNavLayout: CustomNavLayout, viewTypeMap: Map<VygBaseItemViewModel.Type, Int>) {
        if (customNavLayout.visibility == View.VISIBLE) {
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            // Prefers the first fully visible row and falls back to the partly visible top row
            // when none is fully visible. The layout manager must be a LinearLayoutManager or the
            // cast throws.
            val firstVisibleItemPosition =
                layoutManager.findFirstCompletelyVisibleItemPosition().takeIf { it != RecyclerView.NO_POSITION } ?: layoutManager.findFirstVisibleItemPosition()

            (recyclerView.findViewHolderForAdapterPosition(firstVisibleItemPosition) as? BaseItemAdapter.ItemViewHolder)?.let { vh ->
                viewTypeMap[vh.presenter.type]?.let {
                    customNavLayout.setSelection(it)
                }
            }
        }
    }
}
