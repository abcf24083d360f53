/*
 * Fills one topic list row from a TopicItemViewModel. It loads the cover with a placeholder
 * colour, sets the title and description, and builds a view/post count line. It also installs a
 * click handler. Every value and the listener are set again on each bind, so a reused row keeps
 * nothing from its previous topic.
 */
package cn.callalin.android.voyager.lib.business.topic.list.item

import android.widget.TextView
import cn.callalin.android.message.view.RoundedImageView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.topic.detail.TopicDetailFragment
import cn.callalin.android.voyager.lib.framework.imageload.AsImage

class TopicItemBinder(ui: TopicItemHolder, private val onItemClick: ((item: TopicItem) -> Unit)? = null) : BaseItemPresenter<TopicItemHolder, TopicItemViewModel>(ui) {
    override fun bind(viewModel: TopicItemViewModel, position: Int) {
        super.bind(viewModel, position)

        val holderView = view.itemView

        AsImage.ofBitmap(viewModel.topic.cover)
                .setPlaceholder(R.color.vyg__image_default)
                .into(holderView.findViewById<RoundedImageView>(R.id.coverIv))
        holderView.findViewById<TextView>(R.id.titleTv).apply {
            text = viewModel.topic.title
        }
        holderView.findViewById<TextView>(R.id.descTv).apply {
            text = viewModel.topic.description
        }
        // Counts above 9999 are shown in units of ten thousand
        val vcnt = if (viewModel.topic.count.vCnt > 9999) {
            // For example, 12345 gives 12345 / 10000.0 = 1.2345, which formats with one decimal as
            // 1.2万. A count of exactly 9999 takes the else branch and stays 9999.
            String.format("%.1f万", viewModel.topic.count.vCnt / 10000.0)
        } else {
            viewModel.topic.count.vCnt.toString()
        }
        holderView.findViewById<TextView>(R.id.countTv).apply {
            text = String.format("浏览%s | 动态%d", vcnt, viewModel.topic.count.mCnt)
        }

        holderView.setOnClickListener {
            // When a callback was passed, invoke returns a non-null Unit, so the elvis branch is
            // skipped. Topic detail opens by topicId only when onItemClick is null.
            onItemClick?.invoke(viewModel.topic)
                    ?: TopicDetailFragment.start(viewModel.topic.topicId)
        }
    }
}
