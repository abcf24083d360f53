/*
 * Empty click handler passed as the logout dialog's negative button, so that button only closes
 * the dialog.
 */
package cn.callalin.android.voyager.setting

import android.content.DialogInterface

object CancelDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }

}
