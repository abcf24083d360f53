/*
 * Renders one map marker from a MarkerData. bindData shows or hides the type icon and a shortened
 * description. Depending on the marker status, it also shows a number badge, a plan number or a
 * painting background, and it returns a horizontal anchor ratio. applyCompactLayout resizes the
 * icon and margins and recomputes that ratio from the text width that bindData last measured, so
 * it must run after bindData. Every child lookup goes through the id cache in findView.
 */
package cn.callalin.android.voyager.lib.business.map.mark

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.widget.StrokeTextView
import cn.callalin.android.voyager.lib.util.DisplayUtils

class MarkerView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Created lazily by findView; maps a view id to the child found for it, so repeated lookups
     * skip findViewById.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Pixel width of the last shown description. It is reset on each bindData call and read by
     * applyCompactLayout.
     */
    private var textWidth: Float = 0f

    /**
     * Bottom margin of infoLl as inflated, read once in init; bindData restores it because the
     * painting states overwrite it with -10dp.
     */
    private val infoBottomMargin: Int

    init {
        View.inflate(context, R.layout.vyg__map_marker_view, this)
        orientation = VERTICAL
        // Inflation must come first, since findView searches this view's children.
        infoBottomMargin = (findView<LinearLayout>(R.id.infoLl).layoutParams as LayoutParams).bottomMargin
    }

    /**
     * 返回固定偏移与标记宽度之比，无描述文字时返回 0.5
     */
    fun bindData(data: MarkerData): Float {
        // Cleared first so a marker without a description yields 0.5 and applyCompactLayout does
        // not reuse the width of a previously bound marker.
        textWidth = 0f
        // The info block is hidden only when both conditions hold; a null count (first MarkerData
        // constructor) is not -1, so the block stays visible with its icon and text hidden.
        if (TextUtils.isEmpty(data.description) && data.count == -1) {
            findView<LinearLayout>(R.id.infoLl).visibility = View.GONE
        } else {
            findView<LinearLayout>(R.id.infoLl).visibility = View.VISIBLE
            // count carries the point type; any value other than these four types hides the icon.
            if (data.count == VygPoint.TYPE_PIC) {
                findView<ImageView>(R.id.typeIv).visibility = View.VISIBLE
                findView<ImageView>(R.id.typeIv).setImageResource(R.drawable.vyg__map_icon_pic)
            } else if (data.count == VygPoint.TYPE_AUDIO) {
                findView<ImageView>(R.id.typeIv).visibility = View.VISIBLE
                findView<ImageView>(R.id.typeIv).setImageResource(R.drawable.vyg__map_icon_audio)
            } else if (data.count == VygPoint.TYPE_TEXT) {
                findView<ImageView>(R.id.typeIv).visibility = View.VISIBLE
                findView<ImageView>(R.id.typeIv).setImageResource(R.drawable.vyg__map_icon_text)
            } else if (data.count == VygPoint.TYPE_VIDEO) {
                findView<ImageView>(R.id.typeIv).visibility = View.VISIBLE
                findView<ImageView>(R.id.typeIv).setImageResource(R.drawable.vyg__map_icon_video)
            } else {
                findView<ImageView>(R.id.typeIv).visibility = View.GONE
            }
            var description = data.description
            if (description == null) {
                findView<StrokeTextView>(R.id.descTv).visibility = View.GONE
            } else {
                findView<StrokeTextView>(R.id.descTv).visibility = View.VISIBLE
                // Text longer than 6 UTF-16 chars is cut to 6 plus an ellipsis, e.g. "ABCDEFGH"
                // becomes "ABCDEF..."; an empty string stays empty and measures 0 wide, giving the
                // 0.5 result.
                description = if (description.length > 6) {
                    description.substring(0, 6) + "..."
                } else {
                    description
                }
                findView<StrokeTextView>(R.id.descTv).text = description
                // Measured on the shortened text with the view's own paint, so the ratio follows
                // what is actually drawn.
                textWidth = findView<StrokeTextView>(R.id.descTv).paint.measureText(description)
            }
        }
        // Reset before the status switch so only showPlanning can make it visible again; the
        // margin reset on the next line undoes the -10dp left by a painting state when the view is
        // reused.
        findView<LinearLayout>(R.id.planNumberLl).visibility = View.GONE
        (findView<LinearLayout>(R.id.infoLl).layoutParams as LayoutParams).bottomMargin = infoBottomMargin
        when (data.status) {
            MarkerStatus.SINGLE_POINT -> {
                hideNumber()
            }
            MarkerStatus.PLANNING -> {
                showPlanning(data)
            }
            MarkerStatus.PLANNED -> {
                showPlanned(data)
            }
            MarkerStatus.PAINTING -> {
                showPainting()
            }
            MarkerStatus.PAINTED -> {
                showPainted()
            }
            else -> {
                findView<TextView>(R.id.numberTv).visibility = View.GONE
            }
        }
        // Adding the Float width makes this a float division; e.g. if dpToPx gives 10 and 22 and
        // textWidth is 78, the result is 10 / 100 = 0.1.
        return if (textWidth > 0) {
            DisplayUtils.dpToPx(10f) / (DisplayUtils.dpToPx(22f) + textWidth)
        } else {
            0.5f
        }
    }

    /**
     * 调整图标与边距尺寸，返回固定偏移与标记宽度之比
     */
    fun applyCompactLayout(isSmall: Boolean): Float {
        // Reads textWidth from the last bindData. Unlike bindData there is no 0.5 fallback: with
        // textWidth 0 the small branch returns dpToPx(20) / dpToPx(42).
        return if (isSmall) {
            (findView<ImageView>(R.id.typeIv).layoutParams as LayoutParams).width = DisplayUtils.dpToPx(40f)
            (findView<ImageView>(R.id.typeIv).layoutParams as LayoutParams).height = DisplayUtils.dpToPx(56f)
            (findView<StrokeTextView>(R.id.descTv).layoutParams as LayoutParams).bottomMargin = DisplayUtils.dpToPx(8f)
            (findView<TextView>(R.id.numberTv).layoutParams as LayoutParams).leftMargin = DisplayUtils.dpToPx(10f)
            DisplayUtils.dpToPx(20f) / (DisplayUtils.dpToPx(42f) + textWidth)
        } else {
            (findView<ImageView>(R.id.typeIv).layoutParams as LayoutParams).width = DisplayUtils.dpToPx(20f)
            (findView<ImageView>(R.id.typeIv).layoutParams as LayoutParams).height = DisplayUtils.dpToPx(28f)
            (findView<StrokeTextView>(R.id.descTv).layoutParams as LayoutParams).bottomMargin = DisplayUtils.dpToPx(4f)
            (findView<TextView>(R.id.numberTv).layoutParams as LayoutParams).leftMargin = DisplayUtils.dpToPx(0f)
            DisplayUtils.dpToPx(10f) / (DisplayUtils.dpToPx(22f) + textWidth)
        }
    }

    private fun hideNumber() {
        findView<TextView>(R.id.numberTv).visibility = View.GONE
    }

    /**
     * The plan number lives in planNumberLl while numberTv stays hidden; the container is shown
     * even when text is empty, with only planNumberTv hidden.
     */
    private fun showPlanning(data: MarkerData) {
        findView<TextView>(R.id.numberTv).visibility = View.GONE
        if (needsNumber(data)) {
            findView<LinearLayout>(R.id.planNumberLl).visibility = View.VISIBLE
            if (TextUtils.isEmpty(data.text)) {
                findView<TextView>(R.id.planNumberTv).visibility = View.GONE
            } else {
                findView<TextView>(R.id.planNumberTv).visibility = View.VISIBLE
                findView<TextView>(R.id.planNumberTv).text = data.text
            }
        } else {
            findView<LinearLayout>(R.id.planNumberLl).visibility = View.GONE
        }
    }

    /**
     * Planned markers reuse numberTv instead; its background is set only when there is text to
     * show.
     */
    private fun showPlanned(data: MarkerData) {
        if (needsNumber(data)) {
            if (TextUtils.isEmpty(data.text)) {
                findView<TextView>(R.id.numberTv).visibility = View.GONE
            } else {
                findView<TextView>(R.id.numberTv).visibility = View.VISIBLE
                findView<TextView>(R.id.numberTv).text = data.text
                findView<TextView>(R.id.numberTv).setBackgroundResource(R.drawable.vyg__shape_ff2b00_s2_ffffff)
            }
        } else {
            findView<TextView>(R.id.numberTv).visibility = View.GONE
        }
    }

    /**
     * Empty text leaves only the background drawable visible; the negative margin reduces the
     * space below infoLl by 10dp so the next child overlaps it.
     */
    private fun showPainting() {
        findView<TextView>(R.id.numberTv).visibility = View.VISIBLE
        findView<TextView>(R.id.numberTv).text = ""
        findView<TextView>(R.id.numberTv).setBackgroundResource(R.drawable.vyg__hand_painting_marker_bg)
        (findView<LinearLayout>(R.id.infoLl).layoutParams as LayoutParams).bottomMargin = DisplayUtils.dpToPx(-10f)
    }

    /**
     * Same as showPainting except for the background drawable.
     */
    private fun showPainted() {
        findView<TextView>(R.id.numberTv).visibility = View.VISIBLE
        findView<TextView>(R.id.numberTv).text = ""
        findView<TextView>(R.id.numberTv).setBackgroundResource(R.drawable.vyg__hand_painted_marker_bg)
        (findView<LinearLayout>(R.id.infoLl).layoutParams as LayoutParams).bottomMargin = DisplayUtils.dpToPx(-10f)
    }

    // 只有无描述且非图片、视频、音频的点才显示编号
    private fun needsNumber(data: MarkerData): Boolean {
        // TYPE_TEXT and any other count value pass the type checks, so for them only the
        // description decides.
        return TextUtils.isEmpty(data.description)
                && data.count != VygPoint.TYPE_PIC
                && data.count != VygPoint.TYPE_VIDEO
                && data.count != VygPoint.TYPE_AUDIO
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findView(resId: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![resId]
        // A null result is stored too, but because it is null the next call repeats findViewById.
        if (view == null) {
            view = findViewById(resId)
            viewCache!![resId] = view
        }
        // Unchecked: requesting the wrong type is not caught here but fails with
        // ClassCastException where the caller uses the result.
        return view as T
    }

    /**
     * Input to bindData: status picks the number display, text is the number label, count holds
     * the point type or -1, and description is the label text.
     */
    class MarkerData {

        val status: MarkerStatus
        var text: String? = null
        var count: Int? = null
        var description: String? = null

        /**
         * Leaves text, count and description null.
         */
        constructor(status: MarkerStatus) {
            this.status = status
        }

        constructor(status: MarkerStatus, text: String?, count: Int, description: String?) : this(status) {
            this.text = text
            this.count = count
            this.description = description
        }
    }
}
