/*
 * Implements a transparent dialog that holds the navigation settings view, pinned to the bottom of
 * the window at full width. onCreate inflates the layout and sizes the window, then initView
 * routes clicks on four views to this dialog's onClick. Each click closes the dialog: closeIv and
 * maskView only dismiss it, altTrendTv first runs chartViewClick, and completeTv first passes the
 * NavConfig collected from NavSettingView to onSaveConfig.
 */
package cn.callalin.android.voyager.lib.business.nav.run.base.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.nav.run.base.model.NavConfig

class NavSettingDialog(
        context: Context?,
        private val chartViewClick: () -> Unit,
        private val onSaveConfig: (NavConfig) -> Unit
) : Dialog(context, R.style.vyg_dialog_style_transparent), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vyg__dialog_nav_setting)
        // The window is sized after setContentView, so the sheet spans the screen width and is
        // only as tall as its content.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        initView()
    }

    private fun initView() {
        findViewById<View>(R.id.maskView).setOnClickListener(this)
        findViewById<ImageView>(R.id.closeIv).setOnClickListener(this)
        findViewById<TextView>(R.id.altTrendTv).setOnClickListener(this)
        findViewById<TextView>(R.id.completeTv).setOnClickListener(this)
    }

    private fun saveAndNotify() {
        val navSettingView = findViewById<NavSettingView>(R.id.navSettingView)
        onSaveConfig(navSettingView.collectSettings())
    }

    override fun onClick(v: View) {
        when (v) {
            // The clicked view is matched by identity against fresh findViewById lookups; a click
            // from any other view falls through and does nothing.
            findViewById<ImageView>(R.id.closeIv), findViewById<View>(R.id.maskView) -> dismiss()

            findViewById<TextView>(R.id.altTrendTv) -> {
                chartViewClick()
                dismiss()
            }

            findViewById<TextView>(R.id.completeTv) -> {
                // Only completeTv reports settings, and it does so before dismissing; closing by
                // the mask or close icon drops any edits.
                saveAndNotify()
                dismiss()
            }
        }
    }
}
