/*
 * Collects text from a full-width dialog anchored to the bottom of the screen and hands it to
 * onContentReturn when the user posts. The Dialog is built lazily on the first show and reused
 * afterwards, so text typed earlier is still there after a dismiss. Posting rejects empty text or
 * a missing network with a toast; otherwise it dismisses and calls back. The back key dismisses
 * and hides the keyboard.
 */
package cn.callalin.android.voyager.lib.framework.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import cn.callalin.android.core.utils.FileUtils
import cn.callalin.android.core.utils.MainThreadUtils
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.util.InputMethodUtils
import cn.callalin.android.voyager.lib.util.ToastUtils

class InputDialog(val onContentReturn: (String) -> Unit,
                  private val activity: Activity,
                  private val initialContent: String?,
                  private val hint: String?) {

    private var dialog: Dialog? = null
    /**
     * Kept so that show can open the keyboard on it after the dialog appears.
     */
    private var contentEditText: EditText? = null

    private fun createDialog() {
        dialog = Dialog(activity, R.style.core__base_dialog)
        val rootView = View.inflate(activity, R.layout.vyg__dialog_input_txt, null)
        dialog?.setContentView(rootView, ViewGroup.LayoutParams(FileUtils.getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT))
        dialog?.window!!.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        dialog?.setTitle(null)
        dialog?.setOnKeyListener(KeyDismissListener(rootView))
        // The watcher is attached before the initial text is set, so setText already updates the
        // counter. For example, an initialContent of "abc" shows 3/200.
        rootView.findViewById<EditText>(R.id.contentEt).addTextChangedListener(LengthTextWatcher(rootView))
        contentEditText = rootView.findViewById(R.id.contentEt)

        if (hint != null) {
            rootView.findViewById<EditText>(R.id.contentEt).hint = hint
        }

        if (initialContent != null) {
            rootView.findViewById<EditText>(R.id.contentEt).setText(initialContent)
        }

        rootView.findViewById<TextView>(R.id.postTv).setOnClickListener {
            val content = rootView.findViewById<EditText>(R.id.contentEt).text.toString()
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showToast("尚未填写内容")
                return@setOnClickListener
            }
            // The network is checked when the user taps, not when the dialog opens. On failure the
            // dialog and its text stay open, so the user can retry.
            if (!NetworkUtils.isNetworkConnected()) {
                ToastUtils.showResourceToast(R.string.vyg__comment_failed)
                return@setOnClickListener
            }

            dialog?.dismiss()
            onContentReturn(content)
        }
    }

    /**
     * contentEditText exists only once createDialog has run here. The keyboard request is delayed
     * by 160 ms and posted to the main thread.
     */
    fun show() {
        if (dialog == null) {
            createDialog()
        }
        dialog?.show()
        MainThreadUtils.postDelayed({ InputMethodUtils.showSoftInput(contentEditText) }, 160L)
    }

    private class LengthTextWatcher(val view: View) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Shows the current length over a fixed 200; an empty or null text reads 0/200.
            view.findViewById<TextView>(R.id.lengthTv).text = String.format("%d/200", s?.length ?: 0)
        }
    }

    private class KeyDismissListener(val view: View) : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
            // Returning true consumes the back key, so the dialog's default back handling does not
            // also run.
            return if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss()
                InputMethodUtils.hideSoftInput(view)
                true
            } else {
                false
            }
        }
    }

}
