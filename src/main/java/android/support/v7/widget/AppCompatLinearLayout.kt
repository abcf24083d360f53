/*
 * A LinearLayout that adds support background tinting through an AppCompatBackgroundHelper, but
 * only on API levels up to LOLLIPOP. On later levels the helper is null, so every tint setter does
 * nothing and both tint getters return null. Background and drawable-state changes go to the
 * helper after the superclass call, so the helper works on the drawable that was just installed.
 */
package android.support.v7.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.view.TintableBackgroundView
import android.util.AttributeSet
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.LinearLayout

class AppCompatLinearLayout(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs), TintableBackgroundView {

    /**
     * Null above LOLLIPOP, so every member below checks it before use.
     */
    private val backgroundTintHelper: AppCompatBackgroundHelper?

    init {

        backgroundTintHelper = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) AppCompatBackgroundHelper(this) else null

        // Reads any tint attributes from the inflation attrs, with 0 as the default style
        // attribute.
        backgroundTintHelper?.loadFromAttributes(attrs, 0)
    }

    override fun setBackgroundResource(resid: Int) {
        super.setBackgroundResource(resid)
        backgroundTintHelper?.onSetBackgroundResource(resid)
    }

    override fun setBackgroundDrawable(background: Drawable?) {
        super.setBackgroundDrawable(background)
        backgroundTintHelper?.onSetBackgroundDrawable(background)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // Re-applies the tint after the superclass has updated the drawable state, so a
        // state-dependent ColorStateList resolves to the color for the current state.
        backgroundTintHelper?.applySupportBackgroundTint()
    }

    override fun onInitializeAccessibilityEvent(event: AccessibilityEvent) {
        super.onInitializeAccessibilityEvent(event)
        // Reports the plain LinearLayout class name to accessibility services instead of this
        // subclass; the node info below does the same.
        event.className = LinearLayout::class.java.name
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(info)
        info.className = LinearLayout::class.java.name
    }

    override fun setSupportBackgroundTintList(tint: ColorStateList?) {
        backgroundTintHelper?.setSupportBackgroundTintList(tint)
    }

    override fun getSupportBackgroundTintMode(): PorterDuff.Mode? {
        return if (backgroundTintHelper == null) null else backgroundTintHelper.supportBackgroundTintMode
    }

    override fun setSupportBackgroundTintMode(tintMode: PorterDuff.Mode?) {
        backgroundTintHelper?.setSupportBackgroundTintMode(tintMode)
    }

    override fun getSupportBackgroundTintList(): ColorStateList? {
        return if (backgroundTintHelper == null) null else backgroundTintHelper.supportBackgroundTintList
    }
}
