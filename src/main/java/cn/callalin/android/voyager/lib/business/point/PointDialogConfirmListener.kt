/*
 * Handles confirm on the "points hidden" dialog by turning map point display back on and asking
 * listeners to refresh.
 */
package cn.callalin.android.voyager.lib.business.point

import android.content.DialogInterface

import cn.callalin.android.voyager.lib.framework.event.RefreshEvent
import cn.callalin.android.voyager.lib.util.PrefsUtils

import de.greenrobot.event.EventBus

internal object PointDialogConfirmListener : DialogInterface.OnClickListener {
	override fun onClick(dialogInterface: DialogInterface, which: Int) {
		// The same key that showPointSavedDialog checks before offering this dialog.
		PrefsUtils.putBoolean("key_map_show_my_point", true)
		EventBus.getDefault().post(RefreshEvent())
	}
}
