/*
 * Binds a FeedMomentViewModel into a MomentGridItem card for a two-column feed. bind sizes the
 * cover first, then fills in the author and like count, loads the cover, toggles the description,
 * play icon and badge, and sets the tap handler. The cover's size comes from the moment's image or
 * video dimensions, clamped to a fixed aspect range. bind reads autoPlay, so setAutoPlay must run
 * before bind to affect the play icon. Subclasses can override the sizing and the tap behaviour.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.FeedNavigator
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.MomentGridItem
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedMomentViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedImage
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.business.moment.detail.MomentDetailActivity
import cn.callalin.android.voyager.lib.business.moment.model.Moment
import cn.callalin.android.voyager.lib.business.moment.video.MomentVideoActivity
import cn.callalin.android.voyager.lib.business.moment.video.repository.VideoSingleModelRepository
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.FormatUtils
import kotlin.math.max
import kotlin.math.min

open class FeedMomentPresenter2(ui: MomentGridItem) :
    BaseFeedItemPresenter<MomentGridItem, FeedMomentViewModel>(ui) {

    /**
     * Only controls whether the play icon is shown; it starts false, so the icon stays hidden
     * until setAutoPlay(true).
     */
    private var autoPlay: Boolean = false

    override fun bind(viewModel: FeedMomentViewModel, position: Int) {
        super.bind(viewModel, position)
        adjustCoverSize(viewModel.moment)
        bindAuthor(viewModel.moment)
        AsImage.ofBitmap(getCoverUrl(viewModel.moment))
            .setRadius(DisplayUtils.dpToPx(12f))
            .setPlaceholder(R.drawable.vyg__shape_dee3ea_r12)
            .into(
                ui.view.findViewById(R.id.coverIv)
            )
        // Each branch sets visibility explicitly so state from an earlier bind on the same view
        // does not carry over. Only a non-empty description gets a click listener, and it opens
        // the feed item rather than the moment.
        if (StringUtils.isEmpty(viewModel.moment.description)) {
            ui.view.findViewById<TextView>(R.id.descTv).visibility = View.GONE
        } else {
            ui.view.findViewById<TextView>(R.id.descTv).visibility = View.VISIBLE
            ui.view.findViewById<TextView>(R.id.descTv).text = viewModel.moment.description
            ui.view.findViewById<TextView>(R.id.descTv).setOnClickListener {
                FeedNavigator.openFeedItem(viewModel.feedItem)
            }
        }
        if (hasVideo(viewModel.moment) && autoPlay) {
            ui.view.findViewById<ImageView>(R.id.playIv).visibility = View.VISIBLE
        } else {
            ui.view.findViewById<ImageView>(R.id.playIv).visibility = View.GONE
        }
        if (StringUtils.isNotEmpty(viewModel.feedItem.topRightBadge)) {
            ui.view.findViewById<ImageView>(R.id.hotIv).visibility = View.VISIBLE
            AsImage.ofBitmap(viewModel.feedItem.topRightBadge).into(ui.view.findViewById<ImageView>(R.id.hotIv))
        } else {
            ui.view.findViewById<ImageView>(R.id.hotIv).visibility = View.GONE
        }
        bindOpenAction(viewModel.moment)
    }

    private fun bindAuthor(moment: Moment) {
        AsImage.ofBitmap(moment.author.avatar)
            .setRadius(DisplayUtils.dpToPx(12f))
            .setPlaceholder(R.drawable.vyg__user_avatar_default)
            .into(ui.view.findViewById(R.id.avatarIv))
        ui.view.findViewById<TextView>(R.id.nameTv).text = moment.author.nickName
        // Counts strictly above 10000 are shown in units of ten thousand with the 万 suffix, so
        // 12345 becomes 1.2345 passed to formatOneDecimal; exactly 10000 is printed as is.
        if (moment.likeCnt > 10000) {
            ui.view.findViewById<TextView>(R.id.likeCountTv).text =
                FormatUtils.formatOneDecimal(moment.likeCnt * 1.0 / 10000) + "万"
        } else {
            ui.view.findViewById<TextView>(R.id.likeCountTv).text = moment.likeCnt.toString()
        }
    }

    private fun getCoverUrl(moment: Moment): String {
        // A video's cover URL wins over the first image; with neither, an empty string is
        // returned.
        if (moment.video != null) {
            return moment.video.listUrl
        } else if (CollectionUtils.isNotEmpty(moment.images)) {
            return moment.images[0].listUrl
        }
        return ""
    }

    open fun adjustCoverSize(moment: Moment) {
        // Only IMAGE and VIDEO types pick a source; any other type leaves feedImage null and gets
        // the default height.
        var feedImage: FeedImage? = null
        if (moment.type == Moment.MomentType.IMAGE.value) {
            feedImage = moment.images[0]
        } else if (moment.type == Moment.MomentType.VIDEO.value) {
            feedImage = moment.video
        }
        // Two columns with 50dp of total horizontal spacing
        val maxWidth = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(50 * 1f)) / 2
        val defaultMaxHeight = maxWidth * 11 / 16
        var scaleHeight: Int
        val originWidth = feedImage?.image?.list?.width ?: 0
        val originHeight = feedImage?.image?.list?.height ?: 0
        // Scales the original aspect ratio to the column width in integer arithmetic, e.g.
        // maxWidth 465 with a 1000x2000 image gives 930.
        scaleHeight = if (originWidth > 0 && originHeight > 0) {
            maxWidth * originHeight / originWidth
        } else {
            defaultMaxHeight
        }
        // Clamp the height between 11/16 and 16/9 of the width
        val maxListHeight = maxWidth * 16 / 9
        val minListHeight = maxWidth * 11 / 16
        // Continuing the example, 930 exceeds 465*16/9 = 826 and is clamped to 826; a very wide
        // image would instead be raised to 465*11/16 = 319.
        scaleHeight = max(min(scaleHeight, maxListHeight), minListHeight)
        // The same LayoutParams object is modified and then reassigned so the view picks up the
        // new size.
        val layoutParams = ui.view.findViewById<ImageView>(R.id.coverIv).layoutParams
        layoutParams.width = maxWidth
        layoutParams.height = scaleHeight
        ui.view.findViewById<ImageView>(R.id.coverIv).layoutParams = layoutParams
    }

    private fun hasVideo(moment: Moment?): Boolean {
        return moment?.video != null
    }

    fun setAutoPlay(autoPlay: Boolean) {
        this.autoPlay = autoPlay
    }

    open fun bindOpenAction(moment: Moment) {
        // Tapping the card opens the video player for moments with a video, wrapping the moment in
        // a new MOMENT_VIDEO_LAND view model with an empty FeedItem; otherwise it opens the detail
        // page by momentId.
        ui.itemView.setOnClickListener {
            if (moment.video != null) {
                MomentVideoActivity.launch(
                    VideoSingleModelRepository(
                        FeedMomentViewModel(
                            VygBaseItemViewModel.Type.MOMENT_VIDEO_LAND, FeedItem(), moment
                        )
                    )
                )
            } else {
                MomentDetailActivity.start(moment.momentId)
            }
        }
    }
}
