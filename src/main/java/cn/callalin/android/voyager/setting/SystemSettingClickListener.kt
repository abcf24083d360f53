/*
 * Click handler that opens SystemSettingFragment in FragmentContainerActivity, passing the
 * fragment's class name and a state name through one chained PageParam.
 */
package cn.callalin.android.voyager.setting

import android.view.View
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity

object SystemSettingClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        FragmentContainerActivity.launch(FragmentContainerActivity.PageParam().fragmentClass(SystemSettingFragment::class.java.name).stateName("系统设置页"))
    }

}
