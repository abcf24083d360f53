/*
 * Click listener that opens the captured user's guest profile, passing the user's uid and wxToken
 * to Navigator.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import android.view.View

import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.framework.route.Navigator

class AvatarClickListener(private val info: VygUserInfo) : View.OnClickListener {
    override fun onClick(v: View?) {
        Navigator.openGuestProfile(info.uid, info.wxToken)
    }
}
