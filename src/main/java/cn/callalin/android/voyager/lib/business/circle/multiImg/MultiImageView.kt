/*
 * Hosts one multi-image layout picked by type, clips everything it draws to a rounded rectangle,
 * and forwards image clicks to a callback that by default opens an image viewer. switchLayout must
 * run before setImages: it clears the children, builds the renderer for the type, and has it
 * render with an empty list. setImages then binds the real images through that renderer and does
 * nothing when no renderer is set. findCachedView memoizes findViewById lookups by id.
 */
package cn.callalin.android.voyager.lib.business.circle.multiImg

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedImage
import cn.callalin.android.voyager.lib.business.media.detail.ImageDetailInfo
import cn.callalin.android.voyager.lib.business.media.detail.ImageViewerLauncher
import cn.callalin.android.voyager.lib.util.DisplayUtils

class MultiImageView : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    var multiImgType: MultiImgType = MultiImgType.Error
    /**
     * Renderers receive this listener when switchLayout creates them, so a replacement listener
     * only reaches renderers created after it is assigned.
     */
    var clickListener: MultiImgCallback? = ImageDetailClickListener()
    var viewHolder: MultiImgRenderer? = null

    /**
     * 图片圆角
     */
    var mPath = Path()
    var mRect = RectF()
    /**
     * arrayRadius copies radius once, at construction, so assigning radius later does not change
     * the clip path.
     */
    var radius = DisplayUtils.dpToPx(0f).toFloat()
    /**
     * Path.addRoundRect reads these eight values as x/y radius pairs, one pair per corner.
     */
    val arrayRadius = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)

    override fun dispatchDraw(canvas: Canvas) {
        // This draw filter turns on anti-aliasing and bitmap filtering for the children's drawing,
        // which smooths the clipped edges and scaled images.
        val pfd = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        canvas.drawFilter = pfd

        // Saving and restoring around the clip keeps it from affecting anything drawn on the
        // canvas after this view.
        canvas.save()
        canvas.clipPath(mPath)
        super.dispatchDraw(canvas)
        canvas.restore()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The path is rebuilt on every size change so the clip always matches the current bounds.
        mRect.set(0f, 0f, w.toFloat(), h.toFloat())
        mPath.reset()
        mPath.addRoundRect(mRect, arrayRadius, Path.Direction.CW)
    }

    fun setImages(feedImageList: List<FeedImage>) {
        viewHolder?.bindViews(this@MultiImageView, (feedImageList))
    }

    fun switchLayout(multiImgType: MultiImgType) {
        // Old children are removed before the new renderer builds its own views.
        removeAllViews()
        // Any type without a branch here, such as Error, leaves viewHolder null, which leaves the
        // view empty and makes setImages a no-op.
        viewHolder = when (multiImgType) {
            MultiImgType.LandscapePortrait -> LandscapePortraitRenderer(clickListener)
            MultiImgType.Landscape4Portrait -> Landscape4PortraitRenderer(clickListener)
            MultiImgType.SinglePortrait -> SinglePortraitRenderer(clickListener)
            MultiImgType.ThreePortrait -> ThreeImagePortraitLayout(clickListener)
            MultiImgType.SingleLandscape -> SingleLandscapeRenderer(clickListener)
            MultiImgType.ThreeLandscape -> ThreeImageLandscapeLayout(clickListener)
            MultiImgType.SixLandscape -> SixImageLandscapeLayout(clickListener)
            else -> null
        }
        // Rendering with an empty list builds the layout's structure before any images are bound.
        viewHolder?.render(MultiImageView@ this, arrayListOf())
    }

    private var viewCache: HashMap<Int, View>? = null

    /**
     * The map is created on first use. A lookup that finds nothing stores null, so the next call
     * for that id searches the hierarchy again.
     */
    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![viewId]
        if (view == null) {
            view = findViewById<View>(viewId)
            viewCache!![viewId] = view
        }
        return view
    }

    private class ImageDetailClickListener : MultiImgCallback {

        override fun onImageSelected(feedImageList: List<FeedImage>?, feedImage: FeedImage?, position: Int) {
            // Items are built in the same order as feedImageList, so position points to the same
            // image in the viewer. A null list opens the viewer with no items.
            val items = arrayListOf<ImageDetailInfo>()
            feedImageList?.forEach {
                val imageDetailInfo = ImageDetailInfo()
                imageDetailInfo.list = it.listUrl
                imageDetailInfo.detail = it.detailUrl
                items.add(imageDetailInfo)
            }
            ImageViewerLauncher.showImages(position, items, true)
        }
    }
}
