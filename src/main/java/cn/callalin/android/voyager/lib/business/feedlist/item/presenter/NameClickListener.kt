/*
 * Click listener that opens the guest profile of the user captured at bind time, using its uid and
 * wxToken.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import android.view.View

import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.framework.route.Navigator

class NameClickListener(private val info: VygUserInfo) : View.OnClickListener {
    override fun onClick(v: View?) {
        Navigator.openGuestProfile(info.uid, info.wxToken)
    }

}
