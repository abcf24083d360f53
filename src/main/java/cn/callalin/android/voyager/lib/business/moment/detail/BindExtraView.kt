/*
 * Shows a card under a moment for either its route or, when there is no route, its mission
 * section, and hides itself when the chosen source is null. Both paths reuse one inflated layout:
 * they swap the medal icon for the cover image, fill the title and description, and set the card's
 * click action. Child views come from a lazily built id-to-view cache.
 */
package cn.callalin.android.voyager.lib.business.moment.detail

import android.content.Context
import android.support.v7.widget.CardView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.route.RouterFacade
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection
import cn.callalin.android.voyager.lib.business.moment.model.Moment
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.Navigator

class BindExtraView(context: Context, attr: AttributeSet) : FrameLayout(context, attr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.vyg__moment_extra_info, this)
    }

    fun bindMoment(moment: Moment) {
        // The route wins. The mission is used only when route is null, and a null mission then
        // hides the whole view.
        if (moment.route != null) {
            bindRoute(moment.route)
        } else {
            bindMission(moment.mission)
        }
    }

    private fun bindMission(section: FeedSection?) {
        if (section != null) {
            this.visibility = View.VISIBLE
            findCachedView<ImageView>(R.id.medalIv).visibility = View.VISIBLE
            findCachedView<ImageView>(R.id.coverIv).visibility = View.GONE
            AsImage.ofBitmap(section.icon)
                    .setPlaceholder(R.color.vyg__image_default)
                    .into(findCachedView(R.id.medalIv))
            findCachedView<TextView>(R.id.titleTv).text = section.title
            val desc = section.description
            // An empty or null description hides the line instead of leaving a blank gap.
            if (TextUtils.isEmpty(desc)) {
                findCachedView<TextView>(R.id.descTv).visibility = View.GONE
            } else {
                findCachedView<TextView>(R.id.descTv).apply {
                    this.visibility = View.VISIBLE
                    this.text = desc
                }

            }

            findCachedView<CardView>(R.id.rootLl).setOnClickListener {
                RouterFacade.openUrl(section.navProtocol)
            }
        } else {
            this.visibility = View.GONE
        }
    }

    /**
     * routeKey is compared to a key built from this route's ids to choose the tap action. point,
     * if given, is passed on as a pointId/localId string.
     */
    fun bindRoute(route: VygRoute?, routeKey: String? = "", point: VygPoint? = null) {
        if (route != null) {
            this.visibility = View.VISIBLE
            findCachedView<ImageView>(R.id.medalIv).visibility = View.GONE
            findCachedView<ImageView>(R.id.coverIv).visibility = View.VISIBLE
            AsImage.ofBitmap(route.cover)
                    .setPlaceholder(R.drawable.vyg__route_cover_default)
                    .into(findCachedView(R.id.coverIv))
            findCachedView<TextView>(R.id.titleTv).text = route.title
            var desc = ""
            if (route.distance > 0L) {
                // Metres are divided by 1000 and shown with two decimals, e.g. 12340 gives
                // 12.34km. A non-positive distance adds nothing.
                val distance = String.format("%.2f", (route.distance) / 1000.0)
                desc = "里程$distance" + "km"
            }
            // The " | " separator is added only after earlier text, so desc never starts with it.
            // For example, distance plus altitude gives "里程1.50km | 海拔120m".
            if (route.duration > 0L || route.recordTime > 0L) {
                if (desc != "") {
                    desc += " | "
                }
                desc += "时长" + route.showTime
            }
            // Either bound being non-zero adds this part, but only maxAlt is shown, truncated to
            // an integer.
            if (route.maxAlt != 0.0 || route.minAlt != 0.0) {
                if (desc != "") {
                    desc += " | "
                }
                desc += "海拔" + route.maxAlt.toInt() + "m"
            }
            if (TextUtils.isEmpty(desc)) {
                findCachedView<TextView>(R.id.descTv).visibility = View.GONE
            } else {
                findCachedView<TextView>(R.id.descTv).apply {
                    this.visibility = View.VISIBLE
                    this.text = desc
                }

            }

            findCachedView<CardView>(R.id.rootLl).setOnClickListener {
                // With the default empty routeKey this never matches, so a tap opens the detail. A
                // null point yields "pointId:null,localId:null".
                if (routeKey == "routeId:" + route.rid + ",localId:" + route.localId) {
                    CallalinConfig.getCurrentActivity().onBackPressed()
                } else {
                    Navigator.openRouteDetail(route.rid, route.localId, "pointId:" + point?.pid + ",localId:" + point?.localId)
                }
            }
        } else {
            this.visibility = View.GONE
        }
    }

    private var viewCache: HashMap<Int, View>? = null

    /**
     * The cast is unchecked, so a wrong T for the id fails at the call site. An id that is not
     * found is looked up again on the next call.
     */
    fun <T : View> findCachedView(id: Int): T {
        if (viewCache == null)
            viewCache = HashMap()
        if (viewCache!![id] == null) {
            viewCache!![id] = findViewById(id)
        }
        return viewCache!![id] as T
    }
}
