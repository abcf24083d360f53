/*
 * Presents a moment card in the feed grid. Each bind first sizes the card, then fills the author's
 * avatar, name and like count, then shows the description only when it is not empty, and finally
 * sets the card's own click. Tapping the description opens the feed item through the navigator,
 * while tapping elsewhere on the card starts the moment detail screen by the moment's id.
 * Subclasses may override the sizing and the card click.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.feedlist.FeedNavigator.openFeedItem
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.MomentTextGridItem
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedMomentViewModel
import cn.callalin.android.voyager.lib.business.moment.detail.MomentDetailActivity
import cn.callalin.android.voyager.lib.business.moment.model.Moment
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.FormatUtils

open class FeedMomentPresenter(ui: MomentTextGridItem) :
    BaseFeedItemPresenter<MomentTextGridItem, FeedMomentViewModel>(ui) {

    override fun bind(viewModel: FeedMomentViewModel, position: Int) {
        super.bind(viewModel, position)
        resizeCard()
        bindAuthor(viewModel.moment)
        if (StringUtils.isNotEmpty(viewModel.moment.description)) {
            view.view.findViewById<TextView>(R.id.descTv).text = viewModel.moment.description
            view.view.findViewById<TextView>(R.id.descTv).visibility = View.VISIBLE
            view.view.findViewById<TextView>(R.id.descTv).setOnClickListener(MomentFeedClickListener(viewModel))
        } else {
            view.view.findViewById<TextView>(R.id.descTv).visibility = View.GONE
        }
        bindClick(viewModel.moment)
    }

    private fun bindAuthor(moment: Moment) {
        // The avatar is drawn with a 12 dp corner radius and uses the default avatar drawable as
        // its placeholder.
        AsImage.ofBitmap(moment.author.avatar)
            .setRadius(DisplayUtils.dpToPx(12.0f))
            .setPlaceholder(R.drawable.vyg__user_avatar_default)
            .into(view.view.findViewById<ImageView>(R.id.avatarIv))
        view.view.findViewById<TextView>(R.id.nameTv).text = moment.author.nickName
        // Counts of 10000 and up are shown in units of ten thousand with one decimal and a suffix.
        // For example, 12345 becomes 1.2345 before the one-decimal formatter runs. Smaller counts
        // are shown as they are.
        if (moment.likeCnt >= 10000) {
            val n = moment.likeCnt * 1.0 / 10000
            view.view.findViewById<TextView>(R.id.likeCountTv).text = FormatUtils.formatOneDecimal(n) + "万"
        } else {
            view.view.findViewById<TextView>(R.id.likeCountTv).text = moment.likeCnt.toString()
        }
    }

    // Two cards per row, height at 11:16 of the width
    open fun resizeCard() {
        // Subtracts 50 dp of spacing before halving. On a 1080-pixel screen where 50 dp is 150
        // pixels, the card is 465 wide and 465 * 11 / 16 = 319 high.
        val width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(50.0f)) / 2
        val height = width * 11 / 16
        val layoutParams = view.itemView.layoutParams
        layoutParams.width = width
        layoutParams.height = height
        // Assigning the params back makes the view request a new layout with the new size.
        view.itemView.layoutParams = layoutParams
    }

    /**
     * Open so a subclass can send card taps elsewhere; the base version opens the moment detail
     * screen.
     */
    open fun bindClick(moment: Moment) {
        view.itemView.setOnClickListener(MomentDetailClickListener(moment))
    }

    private class MomentFeedClickListener(private val viewModel: FeedMomentViewModel) : View.OnClickListener {
        override fun onClick(v: View) {
            openFeedItem(viewModel.feedItem)
        }
    }

    private class MomentDetailClickListener(private val moment: Moment) : View.OnClickListener {
        override fun onClick(v: View) {
            MomentDetailActivity.start(moment.momentId)
        }
    }
}
