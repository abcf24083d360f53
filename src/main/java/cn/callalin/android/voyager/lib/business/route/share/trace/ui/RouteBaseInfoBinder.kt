/*
 * Fills a route summary layout from a VygRoute: the avatar, nickname, save date, distance, time,
 * average speed, altitude and title. bindRoute first shows the extras group again, then hides each
 * stat whose value is missing or too small instead of showing zero. hideExtras and showExtras
 * switch the same three views, so the layout can appear with or without the save date, the stats
 * and the watermark.
 */
package cn.callalin.android.voyager.lib.business.route.share.trace.ui

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.widget.DigitFontTextView
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.FormatUtils

class RouteBaseInfoBinder(private val baseLayout: ViewGroup) {

    fun hideExtras() {
        baseLayout.findViewById<TextView>(R.id.saveTimeTv)
            .visibility = View.GONE
        baseLayout.findViewById<LinearLayout>(R.id.baseDataLayout)
            .visibility = View.GONE
        baseLayout.findViewById<LinearLayout>(R.id.watermarkLayout)
            .visibility = View.GONE
    }

    fun showExtras() {
        baseLayout.visibility = View.VISIBLE
        baseLayout.findViewById<TextView>(R.id.saveTimeTv)
            .visibility = View.VISIBLE
        baseLayout.findViewById<LinearLayout>(R.id.baseDataLayout)
            .visibility = View.VISIBLE
        baseLayout.findViewById<LinearLayout>(R.id.watermarkLayout)
            .visibility = View.VISIBLE
    }

    fun bindRoute(route: VygRoute, cityAndAreaPair: Pair<String, String>?) {
        // This undoes an earlier hideExtras; the stat and title layouts hidden further down are
        // never shown again by this class.
        showExtras()

        // Without a user, the avatar path is an empty string and the name is a dash, while the
        // placeholder drawable still fills the image.
        var avatar = ""
        var name = "——"
        if (route.user != null) {
            avatar = route.user.avatar
            name = route.user.nickName
        }
        AsImage.ofBitmap(avatar)
            .setRadius(DisplayUtils.dpToPx(100f))
            .setPlaceholder(R.drawable.vyg__user_avatar_default)
            .into(baseLayout.findViewById<ImageView>(R.id.avatarIv))
        baseLayout.findViewById<TextView>(R.id.nameTv).text = name

        // A non-positive endTime counts as no save date, so only that text is hidden.
        if (route.endTime <= 0) {
            baseLayout.findViewById<TextView>(R.id.saveTimeTv)
                .visibility = View.GONE
        } else {
            baseLayout.findViewById<TextView>(R.id.saveTimeTv)
                .text = DateUtils.formatDate(route.endTime, "yyyy/MM/dd")
        }

        // Distances of 100 or less are hidden; larger ones are divided by 1000 before formatting,
        // so 12345 is passed on as 12.345.
        if (route.distance <= 100) {
            baseLayout.findViewById<LinearLayout>(R.id.distanceLayout)
                .visibility = View.GONE
        } else {
            baseLayout.findViewById<DigitFontTextView>(R.id.distanceTv)
                .text = FormatUtils.formatOneDecimal(route.distance * 1.0 / 1000)
        }
        // This is hidden only when recordTime and duration are both non-positive, so either one is
        // enough to show the time.
        if (route.recordTime <= 0 && route.duration <= 0) {
            baseLayout.findViewById<LinearLayout>(R.id.totalTimeLayout)
                .visibility = View.GONE
        } else {
            baseLayout.findViewById<DigitFontTextView>(R.id.totalTimeTv)
                .text = route.getShowTime()
        }
        if (route.avgSpeed <= 0) {
            baseLayout.findViewById<LinearLayout>(R.id.speedLayout)
                .visibility = View.GONE
        } else {
            baseLayout.findViewById<DigitFontTextView>(R.id.speedTv)
                .text = FormatUtils.formatOneDecimal(route.avgSpeed)
        }
        if (route.avgAlt <= 0) {
            baseLayout.findViewById<LinearLayout>(R.id.altLayout)
                .visibility = View.GONE
        } else {
            // Adding 0.5 and then truncating rounds a positive value to the nearest integer, so
            // 123.6 becomes 124.
            baseLayout.findViewById<DigitFontTextView>(R.id.altTv)
                .text = (route.avgAlt + 0.5).toInt().toString()
        }

        // A city and area pair with both parts non-empty takes priority as "city - area";
        // otherwise the route title is used, and the whole title layout is hidden when that is
        // empty too.
        if (cityAndAreaPair != null
            && StringUtils.isNotEmpty(cityAndAreaPair.first)
            && StringUtils.isNotEmpty(cityAndAreaPair.second)) {
            baseLayout.findViewById<TextView>(R.id.titleTv)
                .text = String.format("%s - %s", cityAndAreaPair.first, cityAndAreaPair.second)
        } else {
            if (StringUtils.isEmpty(route.title)) {
                baseLayout.findViewById<LinearLayout>(R.id.titleLayout)
                    .visibility = View.GONE
            } else {
                baseLayout.findViewById<TextView>(R.id.titleTv)
                    .text = route.title
            }
        }
    }
}
