/*
 * Binds the login tip cell so that its loginTv button starts the login flow through AccountHelper.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import android.view.View
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.framework.login.AccountHelper

class LoginTipPresenter(ui: LoginTipView) : BaseItemPresenter<LoginTipView, LoginTipViewModel>(ui) {

    override fun bindModel(model: LoginTipViewModel?) {
        super.bindModel(model)
        view.itemView.findViewById<TextView>(R.id.loginTv).setOnClickListener(LoginClickListener)
    }

    /**
     * One stateless object serves as the listener for every bound cell, so rebinding installs the
     * same instance rather than creating a new listener.
     */
    private object LoginClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            AccountHelper.startLogin("登录")
        }
    }
}
