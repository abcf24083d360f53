/*
 * Stateless no-op handler for dialog buttons; the AlertDialog still closes when the button is
 * clicked.
 */
package cn.callalin.android.voyager.lib.business.point

import android.content.DialogInterface

object CancelClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
