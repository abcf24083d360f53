/*
 * Lays out and binds the video area of a moment cell by overriding bindMoment from
 * FeedMomentPresenter3. bindMoment inflates the video area and sizes its frame and thumbnail by
 * orientation. It then loads the list thumbnail, makes taps open MomentVideoActivity, and finally
 * shows or hides the duration label through updateDuration. The frame's existing layout params are
 * cast to LinearLayout.LayoutParams and edited in place, so the frame must sit in a LinearLayout.
 * requestLayout then applies the change.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.MomentItem
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedMomentViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedVideo
import cn.callalin.android.voyager.lib.business.moment.model.Moment
import cn.callalin.android.voyager.lib.business.moment.video.MomentVideoActivity
import cn.callalin.android.voyager.lib.business.moment.video.repository.VideoSingleModelRepository
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.widget.ScaleImageView
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.DisplayUtils

class VideoItemPresenter(view: MomentItem) : FeedMomentPresenter3(view) {

    override fun bindMoment(item: Moment) {
        view.inflateVideo()

        val videoLayout = view.view.findViewById<FrameLayout>(R.id.videoLayout)
        val layoutParams = videoLayout.layoutParams as LinearLayout.LayoutParams
        // Vertical videos get a fixed 222dp-wide frame with a 222:296 (3:4) thumbnail. Other
        // videos fill the screen width minus 20dp on each side.
        if (item.video.isVertical) {
            layoutParams.width = DisplayUtils.dpToPx(222f)
            view.view.findViewById<ScaleImageView>(R.id.videoIv).setScale(222f, 296f)
        } else {
            // Example: on a 1080px screen where 20dp converts to 60px, width = 1080 - 120 = 960.
            // The height is 960 * 206 / 335 = 590, because integer division truncates before
            // toFloat.
            val width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(20f) * 2
            layoutParams.width = width
            view.view.findViewById<ScaleImageView>(R.id.videoIv).setScale(width.toFloat(), (width * 206 / 335).toFloat())
        }
        // These margins apply in both orientations and match the 2 × 20dp taken off the landscape
        // width.
        layoutParams.leftMargin = DisplayUtils.dpToPx(20f)
        layoutParams.rightMargin = DisplayUtils.dpToPx(20f)
        view.view.findViewById<FrameLayout>(R.id.videoLayout).requestLayout()

        AsImage.ofBitmap(item.video.getListUrl())
                .setPlaceholder(R.color.vyg__image_default)
                .into(view.view.findViewById<ScaleImageView>(R.id.videoIv))

        view.view.findViewById<FrameLayout>(R.id.videoLayout).setOnClickListener {
            // Each tap builds a fresh repository around a new MOMENT_VIDEO_LAND view model that
            // wraps this moment with a default-constructed FeedItem.
            MomentVideoActivity.launch(
                    VideoSingleModelRepository(
                            FeedMomentViewModel(
                                    VygBaseItemViewModel.Type.MOMENT_VIDEO_LAND,
                                    FeedItem(),
                                    item
                            )
                    )
            )
        }

        updateDuration(item.video)
    }

    private fun updateDuration(model: FeedVideo?) {
        // A null video, or a duration of zero or less, hides the label rather than showing a zero
        // time.
        if (model != null && model.duration > 0L) {
            // timeTv is looked up inside videoLayout, so it has to be a descendant of that frame.
            view.view.findViewById<FrameLayout>(R.id.videoLayout).findViewById<TextView>(R.id.timeTv).visibility = View.VISIBLE
            view.view.findViewById<FrameLayout>(R.id.videoLayout).findViewById<TextView>(R.id.timeTv).text = DateUtils.formatDuration(model.duration, false)
        } else {
            view.view.findViewById<FrameLayout>(R.id.videoLayout).findViewById<TextView>(R.id.timeTv).visibility = View.GONE
        }
    }
}
