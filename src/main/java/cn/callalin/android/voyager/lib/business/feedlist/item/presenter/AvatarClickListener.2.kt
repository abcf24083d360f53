package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import android.view.View
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.framework.route.Navigator

class AvatarClickListener(private val info: VygUserInfo) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Opens the same guest profile as tapping the author's name does.
        Navigator.openGuestProfile(info.uid, info.wxToken)
    }
}
