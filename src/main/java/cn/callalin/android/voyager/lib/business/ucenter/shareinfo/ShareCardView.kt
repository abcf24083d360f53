/*
 * Fills a user's riding summary card from a ShareInfoModel. The layout is inflated once at
 * construction, and setData then writes each view from the model. The rank and highest-point
 * sections are shown or hidden depending on whether that part of the model is null. Other fields
 * fall back to null text or a placeholder label. Trip routes are shown as start, arrow and end
 * text with an image span, and a pre-draw listener moves them onto two lines when they wrap.
 * formatPosition turns coordinate pairs into hemisphere-prefixed strings for the four extreme
 * points.
 */
package cn.callalin.android.voyager.lib.business.ucenter.shareinfo

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout

import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.image.loader.ImageLoader
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.framework.location.LocationUtils
import cn.callalin.android.voyager.lib.framework.widget.CenteredImageSpan
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.FormatUtils
import kotlinx.android.synthetic.main.vyg__share_info_card_view.view.*
import kotlin.math.absoluteValue

class ShareCardView(context: Context, attr: AttributeSet) : LinearLayout(context, attr) {

    init {
        // Inflating with this as the root attaches the layout's children directly to this view, so
        // the synthetic view properties used in setData resolve against it.
        LayoutInflater.from(context).inflate(R.layout.vyg__share_info_card_view, this)
        orientation = VERTICAL
    }

    @SuppressLint("SetTextI18n")
    fun setData(model: ShareInfoModel) {
        ImageLoader.load(avatarIv, model.user?.avatar, R.drawable.vyg__user_avatar_default, R.drawable.vyg__user_avatar_default, null)

        //总里程
        val km = model.totalDistance.toDouble() / 1000
        // Large totals drop their decimals to keep the figure short: 12345.678 shows as 12346,
        // while 123.456 shows as 123.46.
        if (km > 9999.99) {
            distanceTv.text = "%.0f".format(km)
        } else {
            distanceTv.text = "%.2f".format(km)
        }

        // The lap count is the total divided by 400000, so a total of 1,000,000 gives 2.5 before
        // FormatUtils formats it.
        val count = model.totalDistance.toDouble() / 400000
        //总次数
        countTv.text = "${FormatUtils.format(count)}圈"

        //占全国人数
        model.myRank?.let {
            rankRoot.visibility = View.VISIBLE
            percentTv.text = it.beat
            // The font size shrinks as the digit count grows so the rank fits. Any rank above 9999
            // is shown as the capped text 9999+ instead of its digits.
            if (it.rank < 1000) {
                rankTv.textSize = 38F
                rankTv.text = it.rank.toString()
            } else if (it.rank in 1000..9999) {
                rankTv.textSize = 30F
                rankTv.text = it.rank.toString()
            } else {
                rankTv.textSize = 22F
                rankTv.text = "9999+"
            }
        } ?: run {
            rankRoot.visibility = View.GONE
        }

        //极点高海拔
        model.highest?.let {
            altRoot.visibility = View.VISIBLE
            // The text is set before clamping, so the label shows the real altitude and only the
            // marker position is limited.
            highestDataTv.text = "%.0fm".format(it.alt)
            highestPlaceTv.text = it.address
            //高度还需处理一下
            if (it.alt > 8800) {
                it.alt = 8800F
            }
            if (it.alt < -800) {
                it.alt = -800F
            }

            // Each band maps linearly onto a 22dp range of top margin, and a higher altitude gives
            // a smaller margin, so the marker sits higher. For example, 600 falls in the 200 until
            // 1000 band: 66 + (1 - 400/800) * 22 = 77dp, and 0 gives 110dp. toInt truncates toward
            // zero, so 199.9 and -0.5 both stay in the first band.
            val altMargin = when (it.alt.toInt()) {
                in 0 until 200 -> DisplayUtils.dpToPx(88f + ((it.alt / 200).let { x -> 1 - x } * 22))
                in 200 until 1000 -> DisplayUtils.dpToPx(66f + ((((it.alt - 200) / 800).let { x -> 1 - x }) * 22))
                in 1000 until 5000 -> DisplayUtils.dpToPx(44f + ((((it.alt - 1000) / 4000).let { x -> 1 - x }) * 22))
                in 5000..8800 -> DisplayUtils.dpToPx(22f + ((((it.alt - 5000) / 3800).let { x -> 1 - x }) * 22))
                else -> {
                    // Only altitudes of -1 and below reach this branch. For example, -400 gives 22
                    // + (1 + 400/8800) * 88 ≈ 114dp, which puts the marker below the 110dp used
                    // for zero.
                    DisplayUtils.dpToPx(22f + ((it.alt / 8800).let { x -> 1 - x }) * 88)
                }
            }
            (markingView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = altMargin

        } ?: run {
            altRoot.visibility = View.GONE
        }

        //第一次骑行
        timeTv.text = model.firstTrip?.date

        //最远一次骑行
        val maxLengthKm = (model.longestTrip?.distance ?: 0F) / 1000
        // A missing longest trip counts as 0 and shows 0.00km. From 1000 upward the decimals are
        // dropped, a lower cutoff than the 9999.99 used for the total.
        if (maxLengthKm >= 1000) {
            furthestDataTv.text = "%.0fkm".format(maxLengthKm)
        } else {
            furthestDataTv.text = "%.2fkm".format(maxLengthKm)
        }

        // Null and empty city names both fall back to the unknown-location label. Two missing
        // cities therefore compare equal and show as a single name.
        var start = model.firstTrip?.startCity ?: ""
        if (StringUtils.isEmpty(start)) {
            start = "未知位置"
        }
        var end = model.firstTrip?.endCity ?: ""
        if (StringUtils.isEmpty(end)) {
            end = "未知位置"
        }
        //第一次行程
        if (start == end) {
            firstCityTv.text = start
        } else {
            // The 箭头 text between the double spaces is only a placeholder. The span covers indices
            // start.length + 2 until start.length + 4, which are exactly those two characters, and
            // draws the arrow icon over them.
            var label = "$start  箭头  $end"
            var spanned = SpannableString(label)
            spanned.setSpan(CenteredImageSpan(context, R.drawable.vyg__share_info_icon_arrow), start.length + 2, start.length + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            firstCityTv.text = spanned

            // addOnPreDrawListener throws IllegalStateException when the observer is no longer
            // alive. In that case the error is only logged, and the single-line label stays.
            try {
                // This listener stays attached and runs before every draw. If the label wraps, it
                // is rebuilt once with a break after the arrow, so the end city gets its own line.
                firstCityTv.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        // label is a captured var, so on later passes this check sees the rebuilt
                        // text containing the newline and does nothing.
                        if (firstCityTv.lineCount > 1 && !label.contains("\n")) {
                            label = "$start  箭头  \n$end"
                            spanned = SpannableString(label)
                            spanned.setSpan(CenteredImageSpan(context, R.drawable.vyg__share_info_icon_arrow), start.length + 2, start.length + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            firstCityTv.text = spanned
                        }
                        // Returning true lets the current draw go ahead rather than cancelling it.
                        return true
                    }
                })
            } catch (e: IllegalStateException) {
                LogUtils.error("ShareCardView", e.toString())
            }
        }

        //最远一次行程
        var longestStart = model.longestTrip?.startCity ?: ""
        if (StringUtils.isEmpty(longestStart)) {
            longestStart = "未知位置"
        }
        var longestEnd = model.longestTrip?.endCity ?: ""
        if (StringUtils.isEmpty(longestEnd)) {
            longestEnd = "未知位置"
        }
        if (longestStart == longestEnd) {
            furthestCityTv.text = longestStart
        } else {
            // Uses the same arrow layout as the first trip, with the span offsets taken from
            // longestStart.
            var label = "$longestStart  箭头  $longestEnd"
            var spanned = SpannableString(label)
            spanned.setSpan(CenteredImageSpan(context, R.drawable.vyg__share_info_icon_arrow), longestStart.length + 2, longestStart.length + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            furthestCityTv.text = spanned
            try {
                // Applies the same wrap handling as the first-trip label, through a separate
                // listener on furthestCityTv.
                furthestCityTv.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        if (furthestCityTv.lineCount > 1 && !label.contains("\n")) {
                            label = "$longestStart  箭头  \n$longestEnd"
                            spanned = SpannableString(label)
                            spanned.setSpan(CenteredImageSpan(context, R.drawable.vyg__share_info_icon_arrow), longestStart.length + 2, longestStart.length + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            furthestCityTv.text = spanned
                        }
                        return true
                    }
                })
            } catch (e: IllegalStateException) {
                LogUtils.error("ShareCardView", e.toString())
            }
        }

        //西部极点
        val west = model.ewsn?.west
        // A null ewsn, or a missing point, sets both texts to null, which leaves these views
        // empty.
        westDataTv.text = west?.address
        westPosTv.text = formatPosition(west?.lat, west?.lng)

        //北部极点
        val north = model.ewsn?.north
        northDataTv.text = north?.address
        northPosTv.text = formatPosition(north?.lat, north?.lng)

        //南部极点
        val south = model.ewsn?.south
        southDataTv.text = south?.address
        southPosTv.text = formatPosition(south?.lat, south?.lng)

        //东部极点
        val east = model.ewsn?.east
        eastDataTv.text = east?.address
        eastPosTv.text = formatPosition(east?.lat, east?.lng)
    }


    /**
     * Returns null unless both values are present and pass LocationUtils.isValidCoordinate, which
     * takes longitude first. Each sign becomes a hemisphere letter in front of the absolute value
     * at six decimals, so (-33.5, 151.2) gives S33.500000° E151.200000°.
     */
    private fun formatPosition(lat: Double?, lng: Double?): String? {
        if (lat != null && lng != null && LocationUtils.isValidCoordinate(lng, lat)) {
            var latStr = if (lat >= 0) {
                "N%.6f°".format(lat)
            } else {
                "S%.6f°".format(lat.absoluteValue)
            }
            var lngStr = if (lng >= 0) {
                "E%.6f°".format(lng)
            } else {
                "W%.6f°".format(lng.absoluteValue)
            }

            return "$latStr $lngStr"
        }
        return null
    }


}
