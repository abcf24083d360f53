/*
 * Click handler that opens the guest profile screen for the user it was built with, passing that
 * user's uid and wxToken.
 */
package cn.callalin.android.voyager.lib.business.moment.detail

import android.view.View

import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.framework.route.Navigator

internal class AvatarClickListener(private val info: VygUserInfo) : View.OnClickListener {
    override fun onClick(v: View?) {
        Navigator.openGuestProfile(info.uid, info.wxToken)
    }
}
