/*
 * Shows a full-screen permission prompt with an on/off toggle and cancel/confirm buttons. Callers
 * set an optional default title and a listener, then call show. Tapping the toggle row flips open
 * and mirrors it on the icon's selected state. Cancel and confirm notify the listener and then
 * dismiss the popup.
 */
package cn.callalin.android.voyager.lib.business.route.detail.permission

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.framework.popup.SafePopupWindow

class PermissionPopup() {
    private var popup: PopupWindow? = null
    private var title: String? = null
    private var listener: PermissionSetListener? = null
    /**
     * Not reset by show, so a toggled value carries over to the next show on the same instance.
     */
    private var open = true

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setListener(permissionSetListener: PermissionSetListener) {
        this.listener = permissionSetListener
    }

    /**
     * A non-null title argument overrides the setTitle value, which in turn overrides the layout
     * text. Example: after setTitle("A"), show("B", null) displays B, and the description keeps
     * its layout text.
     */
    fun show(title: String?, subTitle: String?) {
        val root = View.inflate(CallalinConfig.getContext(), R.layout.vyg__pop_permission_route, null)
        val defaultTitle = this.title
        if (defaultTitle != null) {
            root.findViewById<TextView>(R.id.titleTv).text = defaultTitle
        }
        if (title != null) {
            root.findViewById<TextView>(R.id.titleTv).text = title
        }
        if (subTitle != null) {
            root.findViewById<TextView>(R.id.descTv).text = subTitle
        }
        root.findViewById<RelativeLayout>(R.id.setOpenRl).setOnClickListener {
            open = !open
            root.findViewById<ImageView>(R.id.openIv)
                .isSelected = open
        }
        root.findViewById<TextView>(R.id.cancelTv).setOnClickListener {
            // The listener is notified before the popup is dismissed.
            listener?.onCancel()
            popup?.dismiss()
        }
        root.findViewById<TextView>(R.id.confirmTv).setOnClickListener {
            listener?.onConfirm(open)
            popup?.dismiss()
        }
        // Syncs the icon with open before the first tap.
        root.findViewById<ImageView>(R.id.openIv).isSelected = open
        // Each call builds a new focusable popup and replaces the reference that the button
        // handlers dismiss.
        popup = SafePopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        popup!!.setBackgroundDrawable(ColorDrawable(0xffffff))
        // Anchored at 0,0 on the current activity's decor view with MATCH_PARENT size, so it
        // covers that window.
        val activity = CallalinConfig.getCurrentActivity()
        val window = activity.window
        popup!!.showAtLocation(window.decorView, Gravity.NO_GRAVITY, 0, 0)
    }


    interface PermissionSetListener {
        fun onCancel()
        fun onConfirm(open: Boolean)
    }
}
