/*
 * Lays out the feed's entrance icons as a fixed grid of four columns. Binding builds a new adapter
 * from the view model's sections, giving each cell a quarter of the display width. The grid layout
 * then asks the adapter for rows, columns and per-position views. Each cell shows its section's
 * icon and title, and a tap opens the section's link and records a tracking event with the cell's
 * position.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.route.RouterFacade
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.EntranceItem
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedEntranceViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.stat.EventTracker
import cn.callalin.android.voyager.lib.framework.widget.FixedGridLayout

class FeedEntrancePresenter(ui: EntranceItem) : BaseFeedItemPresenter<EntranceItem, FeedEntranceViewModel>(ui) {

    companion object {}

    override fun bindModel(model: FeedEntranceViewModel) {
        super.bindModel(model)
        val items: List<FeedSection> = model.itemList
        // Integer division drops the remainder, so a 1082-pixel display gives 270-pixel cells and
        // leaves 2 pixels unused.
        val itemWidth = CallalinConfig.getContext().resources.displayMetrics.widthPixels / 4
        view.gridLayout.setAdapter(GridEntryAdapter(items, itemWidth))
    }

    class GridEntryAdapter(private val items: List<FeedSection>, private val itemWidth: Int) :
        FixedGridLayout.GridAdapter {

        override fun getRowCount(): Int {
            val count = getItemCount()
            val columnCount = getColumnCount()
            // Rounds up so a partial last row still counts: 9 items over 4 columns gives 2 + 1 = 3
            // rows, and 0 items gives 0 rows.
            return count / columnCount + if (count % columnCount > 0) 1 else 0
        }

        override fun getColumnCount(): Int {
            return 4
        }

        override fun getItemCount(): Int {
            return if (CollectionUtils.isEmpty(items)) 0 else items.size
        }

        override fun getView(parent: ViewGroup, oldView: View?, position: Int): View {
            // Reuses the cell view the grid passes back when there is one, and inflates a new one
            // only otherwise. The parent is given for layout params, but the new view is not
            // attached to it here.
            val itemView = oldView
                ?: LayoutInflater.from(parent.context).inflate(R.layout.vyg__feed_item_entrance_item, parent, false)
            val itemLayoutParams = itemView.layoutParams as ViewGroup.LayoutParams
            // Overrides the inflated width so every cell, new or reused, is a quarter of the
            // display.
            itemLayoutParams.width = itemWidth
            val image: ImageView = (itemView.findViewById<View>(R.id.image) as ImageView)
            val text = itemView.findViewById<View>(R.id.text) as TextView

            val item = items[position]
            AsImage.ofBitmap(item.icon).into(image)
            text.text = item.title
            // A new listener is made on each call and captures this position's section, so a
            // reused view does not keep the previous section's click.
            itemView.setOnClickListener(EntryClickListener(item, position))
            return itemView
        }

        internal class EntryClickListener(private val section: FeedSection, private val position: Int) : View.OnClickListener {
            override fun onClick(v: View) {
                RouterFacade.openUrl(section.navProtocol)
                // The position is sent as the event's only extra argument, as a string.
                EventTracker.track("越野圈-icon入口-点击", *arrayOf(position.toString()))
            }
        }

    }
}
