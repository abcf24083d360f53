/*
 * Click handler that shows KeepSettingFragment inside FragmentContainerActivity. It passes the
 * fragment by class name in a PageParam.
 */
package cn.callalin.android.voyager.setting

import android.view.View
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.business.keepalive.setting.KeepSettingFragment

object KeepAliveClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        val params = FragmentContainerActivity.PageParam()
        // The name comes from ::class.java.name, so moving or renaming KeepSettingFragment keeps
        // the value it passes correct.
        params.fragmentClass(KeepSettingFragment::class.java.name)
        FragmentContainerActivity.launch(params)
    }

}
