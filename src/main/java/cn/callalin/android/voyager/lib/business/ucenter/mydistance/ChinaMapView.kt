/*
 * Draws a map of provinces from per-province SVG path strings, scaled to the view's width, with
 * selected provinces filled in a highlight colour and marked by an anchor icon showing a count.
 * setProvinceData must be called first. It parses each path into provincePaths, keyed by province
 * code, and derives the map extent through computeMapSize. If that extent is zero it hides the
 * view; otherwise it collects the selected models. onMeasure then turns mapWidth into the scale
 * and the height, and onDraw applies that scale before painting the base layer and then the
 * highlighted layer.
 */
package cn.callalin.android.voyager.lib.business.ucenter.mydistance

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.SvgPathParser

class ChinaMapView : View {
    private val pathParser = SvgPathParser()

    /**
     * Keyed by province code; as a HashMap, its iteration order sets the order in which base
     * shapes are drawn.
     */
    private val provincePaths: MutableMap<Int, Path> = HashMap()
    private val provinces: MutableList<ProvinceMapModel> = ArrayList()
    /**
     * Holds the same instances as provinces, so the count written into them by setProvinceData
     * changes those shared models.
     */
    private val selectedProvinces: MutableList<ProvinceMapModel> = ArrayList()

    private val anchorBitmap: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.vyg__map_icon_anchor)
    private val anchorRect: RectF = RectF()

    private val fillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val highlightPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * View pixels per map unit, derived in onMeasure.
     */
    private var scale: Float = 0.toFloat()
    private var mapWidth: Float = 0.toFloat()
    private var mapHeight: Float = 0.toFloat()

    init {
        initPaints()
    }

    private fun initPaints() {
        fillPaint.color = Color.parseColor("#ecf0f6")
        fillPaint.style = Paint.Style.FILL

        strokePaint.strokeWidth = 1f
        strokePaint.color = Color.parseColor("#ffffff")
        strokePaint.style = Paint.Style.STROKE

        highlightPaint.color = Color.parseColor("#ffe98c")
        highlightPaint.style = Paint.Style.FILL

        textPaint.color = Color.parseColor("#ffffff")
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    // The map spans to the right edge of Heilongjiang and the bottom edge of Hainan.
    private fun computeMapSize() {
        val heilongjiang = RectF()
        // A missing code leaves the rect all zero, making mapWidth or mapHeight 0 so
        // setProvinceData hides the view.
        provincePaths[230000]?.computeBounds(heilongjiang, true)
        val hainan = RectF()
        provincePaths[460000]?.computeBounds(hainan, true)
        mapWidth = heilongjiang.right
        mapHeight = hainan.bottom
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // For example, width 1080 px and mapWidth 540 give scale 2, and mapHeight 450 then gives a
        // height of 900 px.
        scale = width / mapWidth
        setMeasuredDimension(width, (width * mapHeight / mapWidth).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // From here on, drawing uses map units, so sizes meant in screen pixels are divided by
        // scale.
        canvas.scale(scale, scale)
        drawProvinces(canvas)
        drawSelectedProvinces(canvas)
    }

    private fun drawProvinces(canvas: Canvas) {
        for ((_, value) in provincePaths) {
            canvas.drawPath(value, fillPaint)
            canvas.drawPath(value, strokePaint)
        }
    }

    private fun drawSelectedProvinces(canvas: Canvas) {
        for (model in selectedProvinces) {
            // The !! relies on selected models coming from provinces, every one of which was
            // parsed into provincePaths.
            canvas.drawPath(provincePaths[model.code]!!, highlightPaint)
            canvas.drawPath(provincePaths[model.code]!!, strokePaint)
        }
        // A separate pass draws labels after all highlights so no later province fill covers an
        // earlier icon.
        for (model in selectedProvinces) {
            drawCountLabel(canvas, model)
        }
    }


    private fun drawCountLabel(canvas: Canvas, model: ProvinceMapModel) {
        // Centres a 14 dp wide icon on the fractional position; mapWidth 500 and xScale 0.4 give a
        // centre x of 200.
        anchorRect.left = mapWidth * model.xScale - DisplayUtils.dpToPx(7f) / scale
        anchorRect.right = mapWidth * model.xScale + DisplayUtils.dpToPx(7f) / scale
        // The icon rises 20 dp on screen above a bottom set 2 dp below the point.
        anchorRect.top = mapHeight * model.yScale + DisplayUtils.dpToPx(2f) - DisplayUtils.dpToPx(10f) * 2 / scale
        anchorRect.bottom = mapHeight * model.yScale + DisplayUtils.dpToPx(2f)
        canvas.drawBitmap(anchorBitmap, null, anchorRect, null)
        textPaint.textSize = DisplayUtils.spToPx(8f) / scale
        val 里程数 = model.count.toString()
        val textWidth = textPaint.measureText(里程数)
        val dx = mapWidth * model.xScale - textWidth / 2
        // fontMetrics.top is negative, so subtracting it puts the text top about 1.8 dp below the
        // icon top; one-digit counts shift one map unit right.
        canvas.drawText(里程数, if (里程数.length == 1) dx + 1 else dx, anchorRect.top + DisplayUtils.dpToPx(1.8f) / scale - textPaint.fontMetrics.top, textPaint)
    }

    fun setProvinceData(provinces: List<ProvinceMapModel>, list: List<Province>?) {
        this.provinces.clear()
        this.provinces.addAll(provinces)
        provincePaths.clear()
        for (model in this.provinces) {
            val path = model.path
            val pathObj = pathParser.parsePath(path)
            val code = model.code
            provincePaths[code] = pathObj
        }
        computeMapSize()

        // An empty extent means the view cannot be scaled, so it is hidden and the selection is
        // left untouched.
        if (mapWidth == 0f || mapHeight == 0f) {
            visibility = View.GONE
            return
        }

        visibility = View.VISIBLE
        selectedProvinces.clear()
        if (list != null) {
            for (province in list) {
                // Codes not in the map are skipped; a duplicate code adds the same model twice,
                // and the last count wins.
                val matchedProvince = this.provinces.firstOrNull { it.code == province.code }
                if (matchedProvince != null) {
                    matchedProvince.count = province.count
                    selectedProvinces.add(matchedProvince)
                }
            }
        }
        invalidate()
    }
}
