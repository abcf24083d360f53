/*
 * Button callbacks for a CommonDialog. The left button does nothing, and the right button may
 * store a preference and then opens main tab 2.
 */
package cn.callalin.android.voyager.lib.business.route.detail.fragment

import cn.callalin.android.voyager.lib.business.home.controller.RouteTraceController
import cn.callalin.android.voyager.lib.framework.dialog.CommonDialog
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.util.PrefsUtils

class MapTipDialogListener : CommonDialog.ButtonListener() {
    override fun onLeftClick() {
    }

    override fun onRightClick() {
        // key_map_show_trace is written only when RouteTraceController.isShowTrace() is false. The
        // tab opens in both cases.
        if (!RouteTraceController.isShowTrace()) {
            PrefsUtils.putBoolean("key_map_show_trace", true)
        }
        PageNavigator.openMainTab(2)
    }
}
