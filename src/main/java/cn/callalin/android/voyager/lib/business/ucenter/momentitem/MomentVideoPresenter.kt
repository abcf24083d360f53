/*
 * Binds a video moment into the item view: it inflates the video area through the holder, sizes
 * that area by the video's orientation, loads the cover image, shows or hides the duration label,
 * and attaches a click listener that opens the moment. Every layout value is set again on each
 * bind, so a recycled holder carries nothing over from a previous moment.
 */
package cn.callalin.android.voyager.lib.business.ucenter.momentitem

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedVideo
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedMomentViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.business.moment.model.Moment
import cn.callalin.android.voyager.lib.business.moment.video.MomentVideoActivity
import cn.callalin.android.voyager.lib.business.moment.video.repository.VideoSingleModelRepository
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.media.video.play.VideoSimplePlayerActivity
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.DisplayUtils
import kotlinx.android.synthetic.main.vyg__user_my_momment_item.view.*

class MomentVideoPresenter(ui: MomentItemViewHolder) : MomentPresenter(ui) {

    override fun bindMoment(moment: Moment) {
        ui.inflateVideo()

        val itemView = ui.view
        val params = itemView.videoLayout.layoutParams as LinearLayout.LayoutParams

        val video = moment.video
        // Vertical videos get a fixed 222dp width, with the cover scaled to 222 by 296, a 3:4
        // shape.
        if (video.isVertical) {
            params.width = DisplayUtils.dpToPx(222f)
            itemView.videoIv.setScale(222f, 296f)
        } else {
            // Landscape videos fill the screen less 20dp per side, and the height keeps a 335:206
            // shape with integer division, so a 1000px width gives 1000*206/335 = 614px.
            val screenWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(20f) * 2
            params.width = screenWidth
            itemView.videoIv.setScale(screenWidth.toFloat(), (screenWidth * 206 / 335).toFloat())
        }
        params.leftMargin = DisplayUtils.dpToPx(20f)
        params.rightMargin = DisplayUtils.dpToPx(20f)
        itemView.videoLayout.layoutParams = params
        itemView.videoLayout.setPadding(0, 0, DisplayUtils.dpToPx(20f), 0)
        AsImage.ofBitmap(video.listUrl)
                .setPlaceholder(R.color.vyg__image_default)
                .into(itemView.videoIv)
        itemView.videoLayout.setOnClickListener(VideoClickListener(moment))
        updateDuration(moment.video)
    }

    private fun updateDuration(video: FeedVideo?) {
        val itemView = ui.view
        // A missing video or a duration of zero or less hides the label; both branches set
        // visibility, so reused views stay correct.
        if (video == null || video.duration <= 0) {
            itemView.videoLayout.findViewById<View>(R.id.timeTv).visibility = View.GONE
            return
        }
        itemView.videoLayout.findViewById<View>(R.id.timeTv).visibility = View.VISIBLE
        itemView.videoLayout.findViewById<TextView>(R.id.timeTv).text = DateUtils.formatDuration(video.duration, false)
    }

    class VideoClickListener(private val moment: Moment) : View.OnClickListener {
        override fun onClick(v: View?) {
            // A positive moment id opens the moment video screen with a single-item repository
            // over a fresh FeedItem; otherwise the bare video url is played.
            if (moment.momentId > 0) {
                val params = VideoSingleModelRepository(FeedMomentViewModel(VygBaseItemViewModel.Type.MOMENT_VIDEO_LAND, FeedItem(), moment))
                MomentVideoActivity.launch(params)
            } else {
                VideoSimplePlayerActivity.start(moment.video.url)
            }
        }
    }
}
