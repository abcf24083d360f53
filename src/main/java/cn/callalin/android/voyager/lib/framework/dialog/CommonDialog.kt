/*
 * Shows a two-button confirmation dialog with a title and an optional close icon, set up entirely
 * by an immutable Params object. onCreate inflates the layout and sizes the window. bindViews then
 * copies the texts and connects each click to the optional ButtonListener. addHeaderView can swap
 * the title for a caller's view once the layout exists.
 */
package cn.callalin.android.voyager.lib.framework.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.util.DisplayUtils

class CommonDialog(context: Context?, private val params: Params) : Dialog(context, R.style.vyg_dialog_style_transparent) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vyg__dialog_common)

        // The width is the screen width minus the horizontal margin on both sides. For example, a
        // 1080 px screen with a 40 px margin gives 1000 px, and the height follows the content.
        val width = context.resources.displayMetrics.widthPixels - DisplayUtils.dimenToPx(R.dimen.vyg__dialog_margin_horizontal) * 2
        window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)

        bindViews()
    }

    private fun bindViews() {
        // Content
        findViewById<TextView>(R.id.dialogTitleTv).text = params.title
        findViewById<TextView>(R.id.dialogLeftTv).text = params.leftText
        findViewById<TextView>(R.id.dialogRightTv).text = params.rightText
        // When closeable is false the left button leaves the dialog open, but the listener is
        // still notified.
        findViewById<TextView>(R.id.dialogLeftTv).setOnClickListener {
            if (params.closeable) {
                dismiss()
            }
            params.listener?.onLeftClick()
        }
        // The right button ignores closeable and always dismisses before notifying the listener.
        findViewById<TextView>(R.id.dialogRightTv).setOnClickListener {
            dismiss()
            params.listener?.onRightClick()
        }

        // Close
        if (params.showClose) {
            findViewById<ImageView>(R.id.closeIv).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.closeIv).setOnClickListener {
                params.listener?.onCloseClick()
                dismiss()
            }
        } else {
            findViewById<ImageView>(R.id.closeIv).visibility = View.GONE // 不显示关闭按钮。
        }
    }

    /**
     * The views come from the layout set in onCreate, so call this only after the dialog has been
     * created. The header is inserted at index 0 of dialogRoot, and the title is hidden.
     */
    fun addHeaderView(header: View) {
        findViewById<TextView>(R.id.dialogTitleTv).visibility = View.GONE
        findViewById<LinearLayout>(R.id.dialogRoot).addView(header, 0)
    }

    class Params(val title: String,
                 val leftText: String,
                 val rightText: String,
                 val listener: ButtonListener?,
                 val closeable: Boolean = true,
                 val showClose: Boolean = false)

    abstract class ButtonListener {
        open fun onLeftClick() {}
        open fun onRightClick() {}
        open fun onCloseClick() {}
    }
}
