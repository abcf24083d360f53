/*
 * Click handler that starts the app share through ShareHelper.shareBearing.
 */
package cn.callalin.android.voyager.setting

import android.view.View
import cn.callalin.android.voyager.lib.framework.share.ShareHelper

object ShareClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        ShareHelper.shareBearing()
    }

}
