/*
 * Opens the automatic backup settings page from the system settings screen, gated on login: the
 * page is launched only from the onLogin callback that AccountHelper.requireLogin delivers.
 */
package cn.callalin.android.voyager.setting

import android.view.View
import cn.callalin.android.account.data.AuthUser
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.login.AuthUserListenerAdapter

internal object BackupSettingClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        // Only onLogin is overridden; every other callback keeps the adapter's behaviour.
        AccountHelper.requireLogin("设置页", object : AuthUserListenerAdapter() {
            override fun onLogin(authUser: AuthUser) {
                FragmentContainerActivity.launch(FragmentContainerActivity.PageParam().fragmentClass(SettingBackupFragment::class.java.name).stateName("自动备份设置页"))
            }
        })
    }
}
