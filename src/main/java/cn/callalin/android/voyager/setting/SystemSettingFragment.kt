/*
 * Hosts the system settings page: it titles the toolbar, wires the back icon to goBack, and
 * attaches the shared singleton click listeners that open the backup, map and navigation settings
 * pages, the backup one only after login.
 */
package cn.callalin.android.voyager.setting

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import cn.callalin.android.voyager.R
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar

class SystemSettingFragment : SafeFragment() {
    override fun getLayoutId(): Int {
        return R.layout.vyg__setting_system_fragment
    }

    override fun initViews(contentView: View?, savedInstanceState: Bundle?) {
        initListeners()
    }

    private fun initListeners() {
        val toolBar = findView(R.id.common_toolbar) as CommonToolBar
        toolBar.getTitleView().text = "设置"
        toolBar.setLeftIconClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                goBack()
            }
        })
        requireView().findViewById<RelativeLayout>(R.id.backupSettingRl).setOnClickListener(BackupSettingClickListener)
        requireView().findViewById<RelativeLayout>(R.id.mapSettingRl).setOnClickListener(MapSettingClickListener)
        requireView().findViewById<RelativeLayout>(R.id.guideSettingRl).setOnClickListener(GuideSettingClickListener)
    }

    /**
     * The name this page reports through getStatName, overriding the base fragment's value.
     */
    override fun getStatName(): String {
        return "系统设置页"
    }
}
