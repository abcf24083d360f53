/*
 * Stateless shared listener that saves the show-my-point checkbox state to its preference on every
 * toggle.
 */
package cn.callalin.android.voyager.setting

import android.widget.CompoundButton
import cn.callalin.android.voyager.lib.util.PrefsUtils

internal object MyPointCheckListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        PrefsUtils.putBoolean("key_map_show_my_point", isChecked)
    }
}
