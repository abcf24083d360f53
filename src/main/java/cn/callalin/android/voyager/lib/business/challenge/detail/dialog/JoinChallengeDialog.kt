/*
 * Shows a transparent-styled dialog sized like the success dialog, with two actions. Post runs the
 * caller's publish callback and then closes the dialog; record switches the app to main tab 2.
 */
package cn.callalin.android.voyager.lib.business.challenge.detail.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.util.DisplayUtils

class JoinChallengeDialog(context: Context?,
                          val publish: () -> Unit)
    : Dialog(context, R.style.vyg_dialog_style_transparent) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vyg__dialog_join_challenge)
        val width = context.resources.displayMetrics.widthPixels - DisplayUtils.dimenToPx(R.dimen.vyg__dialog_margin_horizontal) * 2
        window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.recordTv).setOnClickListener(RecordClickListener)
        findViewById<TextView>(R.id.postTv).setOnClickListener {
            publish()
            dismiss()
        }
    }


    /**
     * Holds no reference to the dialog, so one singleton serves every instance; it does not
     * dismiss, so the dialog stays open after switching tabs.
     */
    private object RecordClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            PageNavigator.openMainTab(2)
        }
    }

}
