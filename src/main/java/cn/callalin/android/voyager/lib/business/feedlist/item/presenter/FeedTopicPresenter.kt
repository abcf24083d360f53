/*
 * Renders a list of topics as chips inside a MultiLineFlowLayout and hides the whole cell when the
 * list is empty. Child views are never removed: bindTopics reuses the chips already in the layout,
 * inflates and appends more when the list grows, and marks extras GONE when it shrinks. Each chip
 * carries its ItemViewHolder as a view tag, so later binds can recover it without looking the
 * views up again. bindTopic fills one holder, resets the tint and icon state left by a previous
 * topic, and wires a click that routes to the topic's link and records an event.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import android.content.res.ColorStateList
import android.graphics.Color
import android.support.v4.view.ViewCompat
import android.support.v7.widget.AppCompatLinearLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.core.route.RouterFacade
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.TopicItem2
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedTopicViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedTopic
import cn.callalin.android.voyager.lib.framework.stat.EventTracker
import cn.callalin.android.voyager.lib.framework.widget.MultiLineFlowLayout

class FeedTopicPresenter(ui: TopicItem2) : BaseItemPresenter<TopicItem2, FeedTopicViewModel>(ui) {

    override fun bind(viewModel: FeedTopicViewModel, position: Int) {
        super.bind(viewModel, position)
        bindTopics(viewModel.itemList)
    }

    private fun bindTopics(list: List<FeedTopic>) {
        if (CollectionUtils.isEmpty(list)) {
            view.itemView.visibility = View.GONE
        } else {
            view.itemView.visibility = View.VISIBLE
            val tags = view.itemView.findViewById<MultiLineFlowLayout>(R.id.tags)
            val oldCount = tags.childCount
            val newCount = list.size
            // Reuse existing child views, create missing ones and hide the surplus
            for (i in 0 until Math.max(oldCount, newCount)) {
                // Example: with 5 existing chips and 3 topics, indices 0 to 2 are rebound and 3 to
                // 4 are hidden. With 2 chips and 4 topics, 0 to 1 are reused and 2 to 3 are
                // created and appended. The cast assumes every child was added through
                // createItemViewHolder.
                val viewHolder = if (i < oldCount) {
                    tags.getChildAt(i).getTag(R.id.vyg__view_holder_id) as ItemViewHolder
                } else {
                    createItemViewHolder(tags).also {
                        tags.addView(it.childView)
                    }
                }
                if (i < newCount) {
                    viewHolder.childView.visibility = View.VISIBLE
                    bindTopic(viewHolder, list[i])
                } else {
                    viewHolder.childView.visibility = View.GONE
                }
            }
        }
    }

    private fun bindTopic(holder: ItemViewHolder, topic: FeedTopic) {
        holder.titleTv.text = topic.title
        if (StringUtils.isNotEmpty(topic.backgroundColor)) {
            // backgroundColor must be a string that Color.parseColor accepts. The null branch
            // clears any tint left on a reused chip.
            ViewCompat.setBackgroundTintList(holder.bgLayout, ColorStateList.valueOf(Color.parseColor(topic.backgroundColor)))
        } else {
            ViewCompat.setBackgroundTintList(holder.bgLayout, null)
        }
        if (topic.showHashtag) {
            holder.iconIv.visibility = View.VISIBLE
        } else {
            holder.iconIv.visibility = View.GONE
        }
        // The route opens only when navProtocol is non-empty, but the click event is tracked in
        // both cases.
        holder.childView.setOnClickListener {
            if (StringUtils.isNotEmpty(topic.navProtocol)) {
                RouterFacade.openUrl(topic.navProtocol)
            }
            EventTracker.track("越野圈-话题入口-点击")
        }
    }

    private fun createItemViewHolder(parent: ViewGroup): ItemViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.vyg__feed_topic_item, parent, false)
        return ItemViewHolder(
            childView = itemView,
            bgLayout = itemView.findViewById<AppCompatLinearLayout>(R.id.bgLayout),
            titleTv = itemView.findViewById(R.id.titleTv),
            iconIv = itemView.findViewById(R.id.iconIv)
        ).also {
            itemView.setTag(R.id.vyg__view_holder_id, it)
        }
    }

    /**
     * Holds one chip's root and inner views and is stored on the root under the
     * vyg__view_holder_id tag.
     */
    class ItemViewHolder(val childView: View,
                         val bgLayout: LinearLayout,
                         val titleTv: TextView,
                         val iconIv: ImageView)
}
