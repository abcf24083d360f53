/*
 * View holder for the recommended-users card. It supplies only the layout that
 * RecommendUserPresenter fills in when it binds.
 */
package cn.callalin.android.voyager.lib.business.ucenter.follow.item

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

class RecommendUserItemView(viewGroup: ViewGroup): BaseViewHolder(viewGroup){

    override fun getLayoutId(): Int = R.layout.vyg__follow_recommend_user
}
