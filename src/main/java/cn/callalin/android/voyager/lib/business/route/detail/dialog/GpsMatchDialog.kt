/*
 * Bottom sheet that guides the user to auto-match photos by GPS and previews up to three of the
 * given photos. It ignores back presses and outside touches, so it closes only through its two
 * buttons. Each button dismisses first and then calls goAutoMatch or jumpOver. onCreate wires the
 * buttons and then fills the preview row through populateImages.
 */
package cn.callalin.android.voyager.lib.business.route.detail.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.model.VygGpsModel
import cn.callalin.android.voyager.lib.framework.widget.ScaleImageView
import cn.callalin.android.voyager.lib.util.DisplayUtils

class GpsMatchDialog(context: Context?, private val imageList: List<VygGpsModel>, val goAutoMatch: () -> Unit, val jumpOver: () -> Unit) : Dialog(context, R.style.vyg_dialog_style) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vyg__dialog_auto_match_guide)
        window?.setLayout(context.resources.displayMetrics.widthPixels, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        window?.setBackgroundDrawableResource(R.drawable.vyg__shape_ffffff_rt12)
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        findViewById<TextView>(R.id.goAutoMatchTv).setOnClickListener {
            dismiss()
            goAutoMatch.invoke()
        }
        findViewById<TextView>(R.id.jumpOverTv).setOnClickListener {
            dismiss()
            jumpOver.invoke()
        }
        populateImages()
    }

    // Shows up to three of the photos, each marked as selected
    private fun populateImages() {
        val size = imageList.size
        // Weight sum on imageContainer depends on the count: one photo gives 6, two give 3, and
        // anything else, including zero, gives 2.
        when (size) {
            1 -> findViewById<LinearLayout>(R.id.imageContainer).weightSum = 6f
            2 -> findViewById<LinearLayout>(R.id.imageContainer).weightSum = 3f
            else -> findViewById<LinearLayout>(R.id.imageContainer).weightSum = 2f
        }
        // Cleared first, so building the row again does not stack a second set of previews.
        findViewById<LinearLayout>(R.id.imageListLl).removeAllViews()
        // Caps the loop at three: with five photos only imageList[0] to imageList[2] are shown,
        // and with an empty list nothing is added.
        val min = Math.min(3, size)
        for (i in 0 until min) {
            val frameLayout = FrameLayout(context)
            // Zero width with weight 1 gives each frame an equal share of imageListLl's width, and
            // the 4 dp left margin on all but the first puts gaps only between frames.
            val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
            params.weight = 1f
            if (i > 0) {
                params.leftMargin = DisplayUtils.dpToPx(4f)
            }
            frameLayout.layoutParams = params

            val scaleImageView = ScaleImageView(context)
            scaleImageView.scaleType = ImageView.ScaleType.CENTER_CROP
            // Loads the photo from its path and shows the default image colour until it arrives.
            AsImage.ofBitmap(imageList[i].path).setPlaceholder(R.color.vyg__image_default).into(scaleImageView)
            frameLayout.addView(scaleImageView)

            val selectedImageView = ImageView(context)
            val frameParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            selectedImageView.setImageResource(R.drawable.vyg__album_item_selected)
            // The selection badge sits in the top end corner, 6 dp in from both edges, and draws
            // over the photo because it is added after it.
            frameParams.gravity = Gravity.END
            frameParams.rightMargin = DisplayUtils.dpToPx(6f)
            frameParams.topMargin = DisplayUtils.dpToPx(6f)
            frameLayout.addView(selectedImageView, frameParams)

            findViewById<LinearLayout>(R.id.imageListLl).addView(frameLayout)
        }
    }

}
