/*
 * View holder for one user-list row. It supplies only the layout that UserListItemPresenter fills
 * in.
 */
package cn.callalin.android.voyager.lib.business.ucenter.follow.item

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

class UserListItemView(viewGroup: ViewGroup) : BaseViewHolder(viewGroup) {

    override fun getLayoutId(): Int = R.layout.vyg__user_list_item
}
