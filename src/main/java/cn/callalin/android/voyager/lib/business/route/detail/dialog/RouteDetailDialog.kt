/*
 * Disclaimer dialog with a single acknowledge button, sized to the screen width minus the
 * horizontal margin on both sides.
 */
package cn.callalin.android.voyager.lib.business.route.detail.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.util.DisplayUtils

class RouteDetailDialog(context: Context?, private val iKnowClick: () -> Unit) : Dialog(context, R.style.vyg_dialog_style) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vyg__dialog_nav_disclaimer)
        val width = context.resources.displayMetrics.widthPixels - DisplayUtils.dimenToPx(R.dimen.vyg__dialog_margin_horizontal) * 2
        window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)

        // Only runs iKnowClick; the dialog does not dismiss itself here, so whether it closes
        // depends on the callback.
        findViewById<TextView>(R.id.iKnowTv).setOnClickListener {
            iKnowClick.invoke()
        }
        // Outside touches no longer close it, but back still does because setCancelable is left at
        // the Dialog default.
        setCanceledOnTouchOutside(false)
    }
}
