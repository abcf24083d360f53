/*
 * View holder for the login tip cell; it supplies only its layout id through getLayoutId.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

class LoginTipView(ui: ViewGroup) : BaseViewHolder(ui) {
    override fun getLayoutId(): Int {
        return R.layout.vyg__base_login_tip_item
    }
}
