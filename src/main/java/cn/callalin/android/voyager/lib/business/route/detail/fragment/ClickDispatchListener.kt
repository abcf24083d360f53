/*
 * Click listener that ignores which view was clicked and always calls
 * PageNavigator.openOfflineMapActivity.
 */
package cn.callalin.android.voyager.lib.business.route.detail.fragment

import android.view.View
import cn.callalin.android.voyager.lib.framework.route.PageNavigator

internal object ClickDispatchListener : View.OnClickListener {
    override fun onClick(view: View?) {
        PageNavigator.openOfflineMapActivity()
    }
}
