/*
 * Lays out the share image for a route: a base bitmap, a cover bitmap on top, and optional corner
 * pieces and a QR-code panel below. Everything is set once in init from the constructor arguments.
 * Later lookups go through findCachedView, which keeps the first view found for each id.
 */
package cn.callalin.android.voyager.lib.business.route.share.image.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import cn.callalin.android.voyager.lib.R

/**
 * 轨迹分享图
 */
@SuppressLint("ViewConstructor")
class RouteShareImageView(context: Context?,
                          baseBitmap: Bitmap?,
                          coverBitmap: Bitmap?,
                          showQrCode: Boolean = true,
                          showCorners: Boolean = false,
                          qrBitmap: Bitmap? = null) : LinearLayout(context) {
    private val viewCache = HashMap<Int, View>()

    init {
        orientation = VERTICAL

        View.inflate(context, R.layout.vyg__route_image_share_view, this)

        if (showCorners) {
            findViewById<View>(R.id.imgLeftCorner).visibility = View.VISIBLE
            findViewById<View>(R.id.imgRightCorner).visibility = View.VISIBLE
        }
        findCachedView<ImageView>(R.id.baseIv).setImageBitmap(baseBitmap)
        findCachedView<ImageView>(R.id.coverIv).setImageBitmap(coverBitmap)
        // The QR panel is set explicitly either way. A null qrBitmap leaves imgQR with whatever
        // image the layout gives it.
        if (!showQrCode) {
            findCachedView<LinearLayout>(R.id.qrCodeLl).visibility = View.GONE
        } else {
            findCachedView<LinearLayout>(R.id.qrCodeLl).visibility = View.VISIBLE
            qrBitmap?.let {
                findCachedView<ImageView>(R.id.imgQR).setImageBitmap(it)
            }
        }
    }

    /**
     * Caches one lookup per id. The cast is unchecked, so a wrong type parameter fails only where
     * the result is used.
     */
    fun <V : View> findCachedView(id: Int): V {
        return viewCache.getOrPut(id) { findViewById<View>(id) } as V
    }
}
