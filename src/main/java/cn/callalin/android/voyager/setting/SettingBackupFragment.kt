/*
 * Backup settings screen with two linked switches, auto backup and backup on Wi-Fi, stored as
 * booleans in PrefsUtils. The Wi-Fi switch depends on the auto switch, and each listener enforces
 * that rule in one direction. Closing the screen also stops SyncManager.EventSyncTask.
 */
package cn.callalin.android.voyager.setting

import android.os.Bundle
import android.view.View
import cn.callalin.android.voyager.R
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment
import cn.callalin.android.voyager.lib.business.sync.SyncManager
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar
import cn.callalin.android.voyager.lib.util.PrefsUtils
import cn.callalin.android.voyager.lib.util.ToastUtils
import kotlinx.android.synthetic.main.vyg__setting_backup_fragment.*

class SettingBackupFragment : SafeFragment() {
    override fun getLayoutId(): Int = R.layout.vyg__setting_backup_fragment

    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        initToolBar()
        initBackupSwitches()
    }

    private fun initToolBar() {
        val toolbar = findView<CommonToolBar>(R.id.common_toolbar) as CommonToolBar
        toolbar.titleView.text = "自动备份"
        toolbar.setLeftIconClickListener { goBack() }
    }


    private fun initBackupSwitches() {

        // Both switches are set from prefs before any listener is attached. Because of that order,
        // loading a saved state writes nothing back and never shows a toast. Auto backup defaults
        // to on and Wi-Fi backup to off.
        autoBackupCb.apply {
            isChecked = PrefsUtils.getBoolean("key_auto_backup", true)
        }

        wifiBackupCb.apply {
            isChecked = PrefsUtils.getBoolean("key_wifi_backup", false)
        }

        // Every change of the auto switch is saved at once.
        autoBackupCb.setOnCheckedChangeListener { buttonView, isChecked ->
            PrefsUtils.putBoolean("key_auto_backup", isChecked)

            //关闭上级开关后，自动关闭次级开关
            if(!isChecked){
                // Turning the Wi-Fi switch off here also fires its own listener with false, which
                // saves false again. Both keys therefore end up false.
                wifiBackupCb.isChecked=isChecked
                PrefsUtils.putBoolean("key_wifi_backup", isChecked)
            }
        }
        // Turning the Wi-Fi switch on is refused while auto backup is off. Turning it off is
        // always saved.
        wifiBackupCb.setOnCheckedChangeListener { buttonView, isChecked ->
            //请先开启自动备份
            if (isChecked) {
                if(!autoBackupCb.isChecked){
                    ToastUtils.showToast("请先开启自动备份")
                    // Setting the switch back to false runs this listener again with false, which
                    // saves false. The return then stops the first pass before it can save true.
                    wifiBackupCb.isChecked=false
                    return@setOnCheckedChangeListener
                }
            }
            PrefsUtils.putBoolean("key_wifi_backup", isChecked)
        }

    }

    override fun onDestroy() {
        // Stopped before super.onDestroy, so the sync task does not outlive this screen.
        SyncManager.EventSyncTask.stop()
        super.onDestroy()
    }
    override fun getStatName(): String = "自动备份设置页"



}
