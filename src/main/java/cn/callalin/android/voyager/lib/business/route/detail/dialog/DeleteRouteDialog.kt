/*
 * Confirmation dialog for deleting a route, with an optional checkbox-style row for also deleting
 * points. Confirm passes the row's state to onConfirm and cancel only closes the dialog;
 * showDeletePoint decides whether the row is visible.
 */
package cn.callalin.android.voyager.lib.business.route.detail.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.util.DisplayUtils

class DeleteRouteDialog(context: Context, private val showDeletePoint: Boolean, val onConfirm: (Boolean) -> Unit) : Dialog(context, R.style.vyg_dialog_style) {

    /**
     * Toggled by taps on the option row and starts false, so when the row is hidden the confirm
     * button always reports false.
     */
    private var checked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vyg__dialog_delete_route)
        // Screen width minus the horizontal margin on both sides, e.g. 1080 px with a 40 px margin
        // gives 1000 px.
        val width = context.resources.displayMetrics.widthPixels - DisplayUtils.dimenToPx(R.dimen.vyg__dialog_margin_horizontal) * 2
        window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)

        if (showDeletePoint) {
            findViewById<TextView>(R.id.deletePointTv).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.deletePointTv).visibility = View.GONE
        }

        findViewById<TextView>(R.id.deletePointTv).setOnClickListener {
            // The drawable swap below follows the new value, so the icon matches what confirm will
            // report.
            checked = !checked
            if (checked) {
                findViewById<TextView>(R.id.deletePointTv).setCompoundDrawablesWithIntrinsicBounds(R.drawable.vyg__check_box_yes, 0, 0, 0)
            } else {
                findViewById<TextView>(R.id.deletePointTv).setCompoundDrawablesWithIntrinsicBounds(R.drawable.vyg__check_box_no, 0, 0, 0)
            }
        }
        findViewById<TextView>(R.id.cancelTv).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.confirmTv).setOnClickListener {
            dismiss()
            // Dismisses before the callback, so the dialog is already closed when onConfirm runs.
            onConfirm.invoke(checked)
        }
    }

}
