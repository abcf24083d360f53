/*
 * Lets the user pick a start position inside the last clip of a timeline by scrolling a thumbnail
 * strip, while a child player fragment previews that spot, and returns the position to the calling
 * activity. The timeline data arrives as a serializable argument; initViews checks it, then
 * initTimeline builds the engine timeline, the strip and the player. Each scroll turns the strip
 * offset into microseconds, stores it in startPosition and seeks the player there. Confirm sends
 * the last stored value back.
 */
package cn.callalin.android.voyager.lib.business.video.edit

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment
import cn.callalin.android.voyager.lib.business.video.base.timeline.TimelineData
import cn.callalin.android.voyager.lib.business.video.base.timeline.VideoClipInfo
import cn.callalin.android.voyager.lib.business.video.base.utils.TimelineUtils
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.FormatUtils
import cn.callalin.android.voyager.lib.util.StatusBarHelper
import cn.callalin.android.voyager.lib.util.ToastUtils

import com.meicam.sdk.NvsMultiThumbnailSequenceView
import com.meicam.sdk.NvsTimeline

class VideoEditFragment : SafeFragment() {
    /**
     * Read once from the fragment arguments. A missing value or one that is not a TimelineData
     * gives null, which initViews treats as an error.
     */
    private val timelineData by lazy {
        getArguments()?.getSerializable("key.timelineData") as? TimelineData
    }

    private var timeline: NvsTimeline? = null
    private var playerFragment: VideoPlayFragment? = null
    /**
     * Start position in microseconds. It stays 0 if the user confirms without scrolling.
     */
    private var startPosition = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setStatusBarBlack(getActivity())
    }

    override fun getLayoutId(): Int {
        return R.layout.vyg__video_edit_fragment
    }

    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        if (timelineData == null) {
            ToastUtils.showToast("视频数据错误")
            goBack()
            return
        }

        initTimeline()

        requireView().findViewById<TextView>(R.id.cancelTv).setOnClickListener {
            goBack()
        }
        requireView().findViewById<TextView>(R.id.confirmTv).setOnClickListener {
            val intent = Intent()
            // The position goes back to the activity that started the host for a result, under the
            // key return.startPosition.
            intent.putExtra("return.startPosition", startPosition)
            getActivity()?.setResult(Activity.RESULT_OK, intent)
            getActivity()?.finish()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initTimeline() {
        timeline = TimelineUtils.createTimeline(timelineData, false)
        timeline?.let {
            // Only the last clip is used. A null list skips all setup, while an empty list makes
            // last() throw. Duration is in microseconds: trimIn 2,000,000 and trimOut 7,500,000
            // give 5,500,000, which is shown as 5.5s.
            timelineData?.clipInfoList?.last()?.let { clip ->
                val duration = clip.trimOut - clip.trimIn
                setupThumbnailSequence(it, clip, duration)

                playerFragment = VideoPlayFragment.newInstance(false).apply {
                    setTimeline(it, duration)
                }
                childFragmentManager.beginTransaction().replace(R.id.videoFragment, playerFragment!!).commit()

                requireView().findViewById<TextView>(R.id.durationTv).text = FormatUtils.formatFixedDecimals(duration.toDouble() / 1000000, 1) + "s"
            }
        }
    }

    private fun setupThumbnailSequence(nvsTimeline: NvsTimeline, clip: VideoClipInfo, inPoint: Long) {
        val trackEndPoint = nvsTimeline.duration
        val thumbnailSequenceList = ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc>()
        val thumbnailSequenceDesc = NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc()
        thumbnailSequenceDesc.mediaFilePath = clip.filePath
        thumbnailSequenceDesc.trimIn = 0L
        // The strip spans the whole timeline from 0 to its duration, while the scale set below is
        // based on the clip duration alone.
        thumbnailSequenceDesc.trimOut = trackEndPoint
        thumbnailSequenceDesc.inPoint = 0L
        thumbnailSequenceDesc.outPoint = trackEndPoint
        thumbnailSequenceDesc.stillImageHint = false
        thumbnailSequenceList.add(thumbnailSequenceDesc)

        val multiThumbnailSequenceView = requireView().findViewById<NvsMultiThumbnailSequenceView>(R.id.thumbSequenceView)
        multiThumbnailSequenceView.thumbnailImageFillMode = 1
        multiThumbnailSequenceView.thumbnailSequenceDescArray = thumbnailSequenceList
        // Scales the strip so that the clip duration, passed in as inPoint, spans the screen width
        // minus 160dp. For example, 600px of usable width over 5,500,000 µs gives about 0.000109
        // px per µs.
        multiThumbnailSequenceView.pixelPerMicrosecond = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(160f)).toDouble() / inPoint
        multiThumbnailSequenceView.thumbnailAspectRatio = 1f
        multiThumbnailSequenceView.startPadding = DisplayUtils.dpToPx(60f)
        multiThumbnailSequenceView.endPadding = DisplayUtils.dpToPx(60f)

        multiThumbnailSequenceView.setOnScrollChangeListenser(object : NvsMultiThumbnailSequenceView.OnScrollChangeListener {
            override fun onScrollChanged(view: NvsMultiThumbnailSequenceView, x: Int, y: Int) {
                val multiThumbnailSequenceView = requireView().findViewById<NvsMultiThumbnailSequenceView>(R.id.thumbSequenceView)
                // Scroll offset in pixels to a position in microseconds
                startPosition = (x / multiThumbnailSequenceView.pixelPerMicrosecond).toLong()
                // Using that scale, a scroll of 300px gives startPosition 2,750,000 µs, and the
                // preview seeks there at once.
                playerFragment?.seekTo(startPosition, true)
            }
        })
    }
}
