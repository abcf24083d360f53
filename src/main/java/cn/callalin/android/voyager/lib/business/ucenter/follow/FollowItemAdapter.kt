/*
 * Builds the item views and presenters for the follow lists, mapping the integer view type to
 * VygBaseItemViewModel.Type by ordinal. The adapter base class is expected to call
 * createCustomItemView and then createCustomPresenter with the view it produced, so both methods
 * must take the same branch for a given type, because each presenter casts the view to the class
 * created for that type.
 */
package cn.callalin.android.voyager.lib.business.ucenter.follow

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.adapter.EmptyItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.holder.UnrecognizedItemViewHolder
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.ucenter.follow.item.RecommendUserItemView
import cn.callalin.android.voyager.lib.business.ucenter.follow.item.RecommendUserPresenter
import cn.callalin.android.voyager.lib.business.ucenter.follow.item.UserListItemPresenter
import cn.callalin.android.voyager.lib.business.ucenter.follow.item.UserListItemView

class FollowItemAdapter : BaseItemAdapter<VygBaseItemViewModel>() {

    override fun createCustomItemView(viewGroup: ViewGroup, viewType: Int): ItemView? {
        // viewType must be a valid ordinal of Type; a value outside 0 until values().size throws
        // ArrayIndexOutOfBoundsException before the when is evaluated.
        return when (VygBaseItemViewModel.Type.values()[viewType]) {
            VygBaseItemViewModel.Type.USER_LIST_ITEM -> UserListItemView(viewGroup)
            VygBaseItemViewModel.Type.RECOMMEND_USER_ITEM -> RecommendUserItemView(viewGroup)
            else -> UnrecognizedItemViewHolder(viewGroup)
        }
    }

    override fun createCustomPresenter(view: ItemView, viewType: Int): BaseItemPresenter<*, *> {
        return when (VygBaseItemViewModel.Type.values()[viewType]) {
            VygBaseItemViewModel.Type.USER_LIST_ITEM -> UserListItemPresenter(view as UserListItemView)
            VygBaseItemViewModel.Type.RECOMMEND_USER_ITEM -> RecommendUserPresenter(view as RecommendUserItemView)
            else -> EmptyItemPresenter(view as UnrecognizedItemViewHolder)
        }
    }
}
