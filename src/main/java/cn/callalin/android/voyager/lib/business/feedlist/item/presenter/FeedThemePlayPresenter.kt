/*
 * Binds a plate of themes: the outer cell shows the plate's title and description, and a
 * horizontal RecyclerView inside it lists the plate's items. ThemeAdapter is an inner class, so it
 * reads the presenter's current model each time it counts or binds rows instead of keeping its own
 * list. Because of that, bind installs the adapter only once per RecyclerView and on later binds
 * just calls notifyDataSetChanged, which redraws the rows from the new model. Tapping a row opens
 * that item through FeedNavigator and records a click event.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.CircleThemePlayItem
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedThemePlayViewModel
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.stat.EventTracker
import cn.callalin.android.voyager.lib.business.feedlist.FeedNavigator

class FeedThemePlayPresenter(ui: CircleThemePlayItem) : BaseItemPresenter<CircleThemePlayItem, FeedThemePlayViewModel>(ui) {

    class ThemeViewHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class ThemeAdapter : RecyclerView.Adapter<ThemeViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder {
            // The row is inflated against the parent but not attached (false), leaving the
            // RecyclerView to add it.
            return ThemeViewHolder(LayoutInflater.from(context).inflate(R.layout.vyg__circle_theme_play_item, parent, false))
        }

        override fun getItemCount(): Int {
            return model.itemList.size
        }

        override fun onBindViewHolder(holder: ThemeViewHolder, position: Int) {
            val item = model.itemList[position]
            AsImage.ofBitmap(item.cover)
                .setPlaceholder(R.color.vyg__image_default)
                .into(holder.itemView.findViewById<ImageView>(R.id.coverIv))
            holder.itemView.findViewById<TextView>(R.id.themeTitleTv).text = item.title
            holder.itemView.findViewById<TextView>(R.id.themeDescTv).text = item.description
            // The listener captures this row's item, so it is set again on every bind and a
            // recycled row never keeps an earlier item's click.
            holder.itemView.setOnClickListener {
                FeedNavigator.openFeedItem(item)
                EventTracker.track("越野圈-越野主题-点击")
            }
            // Both branches set visibility because rows are recycled: an empty description hides
            // the decoration view, and any other description shows it again.
            if (StringUtils.isEmpty(item.description)) {
                holder.itemView.findViewById<View>(R.id.decorationView).visibility = View.GONE
            } else {
                holder.itemView.findViewById<View>(R.id.decorationView).visibility = View.VISIBLE
            }
        }
    }

    override fun bind(model: FeedThemePlayViewModel?, position: Int) {
        super.bind(model, position)
        with(view.itemView) {
            findViewById<TextView>(R.id.plateTitleTv).text = this@FeedThemePlayPresenter.model.feedItem.title
            findViewById<TextView>(R.id.plateDescTv).text = this@FeedThemePlayPresenter.model.feedItem.description

            val rv = findViewById<RecyclerView>(R.id.themeRv)
            if (rv.adapter == null) {
                rv.layoutManager = LinearLayoutManager(this@FeedThemePlayPresenter.context, LinearLayoutManager.HORIZONTAL, false)
                rv.adapter = ThemeAdapter()
            } else {
                rv.adapter?.notifyDataSetChanged()
            }
        }
    }
}
