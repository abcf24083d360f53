/*
 * Pager adapter that turns a list of article routes into cards showing cover, title, distance with
 * duration, and creation date; tapping a card opens that route's detail page. routes is filled
 * once in init and read by getCount and instantiateItem. The inflated card view is itself the page
 * key, which isViewFromObject compares and destroyItem removes.
 */
package cn.callalin.android.voyager.lib.business.article.map

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.message.view.RoundedImageView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.article.model.ArticleContentRoute
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.util.DateUtils

class RouteCardAdapter(routeList: List<ArticleContentRoute>?) : PagerAdapter() {

    /**
     * Adapter's own list, filled from the constructor argument; a null or empty argument leaves
     * zero pages.
     */
    private val routes = mutableListOf<ArticleContentRoute>()

    init {
        routes.clear()
        if (CollectionUtils.isNotEmpty(routeList)) {
            routes.addAll(routeList!!)
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val root = View.inflate(container.context, R.layout.vyg__article_route_item, null)
        val contentRoute = routes[position]

        AsImage.ofBitmap(contentRoute.cover).setPlaceholder(R.drawable.vyg__route_cover_default)
            .into(root.findViewById(R.id.coverIv) as RoundedImageView)

        root.findViewById<TextView>(R.id.titleTv).text = contentRoute.title
        // Distance is divided by 1000 and printed to two decimals, so 12345 becomes 12.35.
        root.findViewById<TextView>(R.id.infoTv).text = String.format(
            "里程%.2fkm | 时长%s",
            contentRoute.distance / 1000.0,
            DateUtils.formatDurationHms(contentRoute.duration)
        )
        root.findViewById<TextView>(R.id.timeTv).text = DateUtils.formatDate(contentRoute.createTime, "yyyy.MM.dd")
        // The card is added to the container before being returned, as the pager expects of
        // instantiateItem.
        container.addView(root)
        root.setOnClickListener {
            // The second argument is always 0L here.
            Navigator.openRouteDetail(contentRoute.rid, 0L)
        }
        return root
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // obj is the card view that instantiateItem returned.
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return routes.size
    }
}
