/*
 * Opens the guest profile of the user given at construction, passing that user's uid and wxToken,
 * each time the attached view is clicked.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import android.view.View
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.framework.route.Navigator

class AuthorClickListener(private val info: VygUserInfo) : View.OnClickListener {

    override fun onClick(v: View?) {
        Navigator.openGuestProfile(info.uid, info.wxToken)
    }
}
