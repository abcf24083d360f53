/*
 * Click handler that opens DevModeSettingActivity. SettingFragment attaches it only in debuggable
 * builds.
 */
package cn.callalin.android.voyager.setting

import android.view.View
import cn.callalin.android.voyager.lib.business.dev.DevModeSettingActivity

object DevModeClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        DevModeSettingActivity.start()
    }

}
