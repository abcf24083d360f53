/*
 * Stateless singleton click handler that opens NavSettingFragment in FragmentContainerActivity;
 * SystemSettingFragment attaches it to the guide settings row.
 */
package cn.callalin.android.voyager.setting

import android.view.View
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity

internal object GuideSettingClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        FragmentContainerActivity.launch(FragmentContainerActivity.PageParam()
                .fragmentClass(NavSettingFragment::class.java.name).stateName("导航设置"))
    }
}
