/*
 * PopupWindow base class that catches any Exception thrown while showing at a location, showing as
 * a drop-down with gravity, or dismissing. Each caught error is logged under the tag VygPopWindow
 * with its message and not rethrown, so callers must not count on the popup having appeared or
 * closed.
 */
package cn.callalin.android.voyager.lib.framework.popup

import android.content.Context
import android.view.View
import android.widget.PopupWindow
import cn.callalin.android.core.utils.LogUtils

open class SafePopupWindow : PopupWindow {

    /**
     * Builds the popup from a context, leaving content and size for subclasses to set.
     */
    constructor(context: Context): super(context)

    /**
     * Builds the popup from ready content, size and focus, with no further setup.
     */
    constructor(contentView: View, width: Int, height: Int, focusable: Boolean)
        : super(contentView, width, height, focusable)

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        try {
            super.showAtLocation(parent, gravity, x, y)
        } catch (e: Exception) {
            LogUtils.error("VygPopWindow", e.message)
        }

    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        try {
            super.showAsDropDown(anchor, xoff, yoff, gravity)
        } catch (e: Exception) {
            LogUtils.error("VygPopWindow", e.message)
        }

    }

    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
            LogUtils.error("VygPopWindow", e.message)
        }

    }

}
