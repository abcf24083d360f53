/*
 * Centered dialog offering two ways to add a point: auto-match or choosing a point. Each option
 * dismisses the dialog first and then calls the matching PhotoMatchListener method, and with a
 * null listener a tap only dismisses.
 */
package cn.callalin.android.voyager.lib.business.route.detail.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.LinearLayout
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.util.DisplayUtils

class PhotoMatchDialog(context: Context?, val listener: PhotoMatchListener?) : Dialog(context, R.style.vyg_dialog_style) {

    /**
     * Receives the user's choice: one method runs per tap, after the dialog has closed.
     */
    interface PhotoMatchListener {
        fun onAutoMatch()
        fun onChoosePoint()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vyg__dialog_add_point)
        val width = context.resources.displayMetrics.widthPixels - DisplayUtils.dimenToPx(R.dimen.vyg__dialog_margin_horizontal) * 2
        window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)

        findViewById<LinearLayout>(R.id.autoMatchLl).setOnClickListener {
            dismiss()
            listener?.onAutoMatch()
        }
        findViewById<LinearLayout>(R.id.choosePointLl).setOnClickListener {
            dismiss()
            listener?.onChoosePoint()
        }
    }

}
