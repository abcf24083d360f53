/*
 * Shows and dismisses dialogs even when the FragmentManager has already saved its state: if the
 * normal show throws, the fragment is added with a state-loss commit, and dismiss always allows
 * state loss.
 */
package cn.callalin.android.core.permission.dialog

import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager

/**
 * 安全的 DialogFragment, 显示与关闭都允许状态丢失
 */
open class SafeDialogFragment : DialogFragment() {

    override fun show(manager: FragmentManager?, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            if (manager != null) {
                val transaction = manager.beginTransaction()
                transaction.add(this, tag)
                transaction.commitAllowingStateLoss()
            }
        }
    }

    override fun dismiss() {
        super.dismissAllowingStateLoss()
    }
}
