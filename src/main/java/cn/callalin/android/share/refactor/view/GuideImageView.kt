/*
 * Shows a remote guide image whose displayed height follows the image's aspect ratio. loadImage
 * starts a Glide bitmap request that skips the memory cache. When the bitmap arrives, the listener
 * sizes the view to the screen width minus fixed side margins before Glide draws it. A failed load
 * leaves the view as it was.
 */
package cn.callalin.android.share.refactor.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.DimensionUtils
import cn.callalin.android.core.utils.DeviceUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

/**
 * @desc 分享引导图片
 */
class GuideImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {
    fun loadImage(imageUrl: String) {
        Glide.with(this)
            .asBitmap()
            .load(imageUrl)
            .listener(object : RequestListener<Bitmap?> {
                // Returning true marks the failure as handled, so Glide does not pass it on to the
                // target.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap?>?, isFirstResource: Boolean): Boolean {
                    return true
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    if (resource != null) {
                        val width = resource.width
                        val height = resource.height
                        val wm =
                            CallalinConfig.getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
                        val screenWidth = DeviceUtils.getRealWidth(wm)
                        val horizontalPadding = DimensionUtils.dipToPixel(38f)
                        // Example: with a 1080 px screen and 38 dp equal to 114 px, viewWidth is
                        // 1080 - 228 = 852, and a 600x400 bitmap gets a height of 400 / 600 * 852
                        // = 568.
                        val viewWidth = screenWidth - horizontalPadding * 2
                        // Multiplying by 1f forces float division; integer height / width would
                        // truncate the ratio, for example to 0 for 400 / 600.
                        val lp: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                            viewWidth, (1f * height / width * viewWidth).toInt()
                        )
                        lp.leftMargin = horizontalPadding
                        lp.rightMargin = horizontalPadding
                        lp.bottomMargin = DimensionUtils.dipToPixel(12f)
                        // The margins only take effect because the params are LinearLayout ones,
                        // so the view is expected inside a LinearLayout.
                        layoutParams = lp
                    }
                    // false lets Glide go on to put the bitmap into this view.
                    return false
                }
            }).apply(RequestOptions().skipMemoryCache(true)).into(this)
    }
}
