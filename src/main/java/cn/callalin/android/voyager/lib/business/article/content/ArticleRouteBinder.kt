/*
 * Binds a route card inside an article. It loads the cover, using the default colour as both
 * placeholder and error image, and sets the title. bindRouteInfo builds a one-line summary.
 * Tapping the card opens the route's detail page through Navigator with the route's rid.
 */
package cn.callalin.android.voyager.lib.business.article.content

import android.support.v7.widget.CardView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.article.viewmodel.ArticleRouteViewModel
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.util.DateUtils

internal class ArticleRouteBinder(ui: ArticleRouteViewHolder)
    : BaseItemPresenter<ArticleRouteViewHolder, ArticleRouteViewModel>(ui) {
    override fun bind(model: ArticleRouteViewModel, position: Int) {
        super.bind(model, position)

        AsImage.ofBitmap(model.articleContentRoute.cover)
            .setPlaceholder(R.color.vyg__image_default)
            .setError(R.color.vyg__image_default)
            .into(view.itemView.findViewById<ImageView>(R.id.imgRouteCover))
        view.itemView.findViewById<TextView>(R.id.tvRouteTitle).text = model.articleContentRoute.title
        with(model.articleContentRoute) {
            bindRouteInfo(this.distance, this.duration, this.duration, this.maxAlt)
        }
        view.itemView.findViewById<CardView>(R.id.cardRoute).setOnClickListener {
            Navigator.openRouteDetail(model.articleContentRoute.rid, 0)
        }
    }

    private fun bindRouteInfo(
        distance: Long,
        duration: Long,
        cycleDuration: Long,
        maxAlt: Double
    ) {
        // The distance is divided by 1000 and shown with two decimals, so 12340 gives 12.34 km.
        var text = "里程" + String.format("%.2f", distance * 1.0 / 1000f) + "km"
        val builder = StringBuilder().append(text)
        // Segments are joined by a spaced bar. A duration segment appears only when one of the two
        // durations is positive, and duration is checked first.
        if (duration > 0) {
            builder.append("   |   ").append("时长" + DateUtils.formatDuration(duration, true))
        } else if (cycleDuration > 0) {
            builder.append("   |   ").append("时长" + DateUtils.formatDuration(cycleDuration, true))
        }
        // Altitudes whose integer part is zero or less are left out. Others are rounded, so 1523.6
        // shows as 1524 m.
        if (maxAlt.toInt() > 0) {
            builder.append("   |   ").append("最高海拔" + Math.round(maxAlt) + "m")
        }

        val text1 = view.itemView.findViewById<View>(R.id.tvRouteInfo) as TextView
        text1.text = builder
    }
}
