/*
 * Stateless singleton click handler that opens MapSettingFragment in FragmentContainerActivity;
 * SystemSettingFragment attaches it to the map settings row.
 */
package cn.callalin.android.voyager.setting

import android.view.View
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity

internal object MapSettingClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        FragmentContainerActivity.launch(FragmentContainerActivity.PageParam()
                .fragmentClass(MapSettingFragment::class.java.name).stateName("地图设置"))
    }
}
