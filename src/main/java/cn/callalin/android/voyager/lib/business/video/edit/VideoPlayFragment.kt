/*
 * Plays an NvsTimeline in a live window with a play/pause button, a position label and a seek bar.
 * The caller must pass the timeline through setTimeline before initViews runs, or nothing is set
 * up. All playback goes through the shared streaming context. Its callbacks are registered at
 * setup and on resume, and cleared on pause. Looping works by seeking on end-of-file. Every seekTo
 * posts a simulated play click 100 ms later, which restarts playback from the new position. All
 * positions are in microseconds.
 */
package cn.callalin.android.voyager.lib.business.video.edit

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment
import cn.callalin.android.voyager.lib.business.video.base.NvsStreamingHelper
import cn.callalin.android.voyager.lib.framework.route.clearCallbacks
import cn.callalin.android.voyager.lib.util.DateUtils
import com.meicam.sdk.NvsLiveWindow
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import kotlin.math.roundToInt

/**
 * 视频播放
 */
class VideoPlayFragment : SafeFragment() {

    private var timeline: NvsTimeline? = null
    /**
     * Zero means the whole timeline. A positive value makes the play button play that length from
     * the current position.
     */
    private var playbackLength: Long = 0L // 剪辑片段时长（微秒）
    private val streamingContext: NvsStreamingContext = NvsStreamingHelper.getStreamingContext()
    /**
     * On end-of-file, playback seeks back here when playbackLength is positive. Only seekTo with
     * isSetLastPosition = true changes it.
     */
    private var lastSeekPosition: Long = 0
    /**
     * Used only to post the delayed play click, so pending posts can be dropped in seekTo and
     * onPause.
     */
    private val handler = Handler()
    private val seekBarEnabled: Boolean by lazy { arguments?.getBoolean(SEEK_BAR_ENABLED_KEY, true) ?: true }

    override fun getLayoutId(): Int = R.layout.vyg__meishe_video_fragment

    /**
     * Must be called before the view is created, because initViews checks the timeline only once.
     */
    fun setTimeline(timeline: NvsTimeline?, playbackLength: Long = 0) {
        this.timeline = timeline
        this.playbackLength = playbackLength
    }

    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        if (timeline != null) {
            setupLiveWindow()
            setupControls()
            runIfAliveDelayed({
                // For example, with playbackLength 0 and a 12,000,000 µs timeline, this plays 0 to
                // 12 s.
                val dur = if (playbackLength == 0L) timeline!!.duration else playbackLength
                playRange(0, dur)
            }, 100
            )
        }
    }

    private fun setupLiveWindow() {
        val liveWindow = requireView().findViewById<NvsLiveWindow>(R.id.liveWindow)
        liveWindow.fillMode = NvsLiveWindow.FILLMODE_PRESERVEASPECTFIT
        liveWindow.setBackgroundColor(0.1f, 0.11f, 0.13f)
        streamingContext.connectTimelineWithLiveWindow(timeline, liveWindow)
        // Callbacks are registered after the window is connected, so position and state updates
        // reach this fragment's views.
        registerCallbacks()
    }

    private fun registerCallbacks() {
        streamingContext.setPlaybackCallback(object : NvsStreamingContext.PlaybackCallback
        {
            override fun onPlaybackEOF(timeline: NvsTimeline?) {
                // A fixed-length clip loops from lastSeekPosition, and a full-timeline play loops
                // from 0. seekTo then posts the click that resumes playback.
                if (playbackLength > 0L) {
                    seekTo(lastSeekPosition)
                } else {
                    seekTo(0)
                }
            }

            override fun onPlaybackStopped(timeline: NvsTimeline?) {}

            override fun onPlaybackPreloadingCompletion(timeline: NvsTimeline?)
            {
                // no op
            }
        })

        streamingContext.setPlaybackCallback2(object : NvsStreamingContext.PlaybackCallback2 {

            override fun onPlaybackTimelinePosition(timeline: NvsTimeline?, position: Long) {
                showPosition(position)
            }
        })

        streamingContext.setStreamingEngineCallback(object : NvsStreamingContext.StreamingEngineCallback {

            override fun onStreamingEngineStateChanged(state: Int) {
                // The icon shows pause while playing and play in every other engine state.
                if (state == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
                    requireView().findViewById<ImageView>(R.id.playIv)
                        .setBackgroundResource(R.drawable.vyg__video_icon_pause1)
                } else {
                    requireView().findViewById<ImageView>(R.id.playIv)
                        .setBackgroundResource(R.drawable.vyg__video_icon_play1)
                }
            }

            override fun onFirstVideoFramePresented(nvsTimeline: NvsTimeline) {
            }
        })
    }

    @SuppressLint("SetTextI18n")
    fun setupControls() {
        // 设置剪辑时长
        requireView().findViewById<TextView>(R.id.durationTv)
            .text = "/" +
                DateUtils.formatDuration(
                    Math.round(timeline!!.duration.toDouble() / 1000000),
                    false
                )

        val playSeekBar = requireView().findViewById<SeekBar>(R.id.playSeekBar)
        // The bar's units are microseconds, so showPosition can set progress directly from the
        // timeline position.
        playSeekBar.max = timeline!!.duration.toInt()
        requireView().findViewById<ImageView>(R.id.playIv)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val streamingEngineState = streamingContext.streamingEngineState
                    // Playing means stop and let the screen turn off. In any other state, playback
                    // starts from the current position and the screen is kept on.
                    if (streamingEngineState == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
                        streamingContext.stop()
                        requireView().findViewById<NvsLiveWindow>(R.id.liveWindow)
                            .keepScreenOn = false
                    } else {
                        val startPos: Long = streamingContext.getTimelineCurrentPosition(timeline!!)
                        // For example, at position 2,000,000 with playbackLength 3,000,000, this
                        // plays from 2 s to 5 s. Otherwise it plays to the timeline end.
                        val endPos = if (playbackLength > 0L) {
                            startPos + playbackLength
                        } else {
                            timeline!!.duration
                        }

                        requireView().findViewById<NvsLiveWindow>(R.id.liveWindow)
                            .keepScreenOn = true
                        playRange(startPos, endPos)
                    }
                }
            })

        if (seekBarEnabled) {
            playSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // showPosition sets progress in code, which reports fromUser false, so only
                    // drags cause a seek and there is no feedback loop.
                    if (fromUser) {
                        seekTo(progress.toLong())
                    }
                }
            })
        } else {
            // With the thumb removed and the bar disabled, it still shows progress but cannot be
            // dragged.
            playSeekBar.thumb = null
            playSeekBar.isEnabled = false
        }


    }

    fun seekTo(timestamp: Long, isSetLastPosition: Boolean = false) {
        if (isSetLastPosition) {
            lastSeekPosition = timestamp
        }
        streamingContext.seekTimeline(timeline,
            timestamp,
            NvsStreamingContext.VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE,
            0
        )
        showPosition(timestamp)
        // 延迟后模拟点击播放按钮
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            if (!isDestroyedOrDetached()) {
                view?.findViewById<ImageView>(R.id.playIv)?.apply {
                    // This runs the play button listener, which starts playback from the seeked
                    // position whenever the engine is not already in playback state.
                    callOnClick()
                }
            }
        }, 100
        )
    }

    private fun playRange(startPos: Long, endPos: Long) {
        streamingContext.playbackTimeline(timeline,
            startPos,
            endPos,
            NvsStreamingContext.VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE,
            true,
            0
        )
    }

    private fun showPosition(position: Long) {
        // Rounds to whole seconds. For example, 1,500,000 µs becomes 1.5, which rounds to 2.
        requireView().findViewById<TextView>(R.id.curPosTv).text =
            DateUtils.formatDuration((position.toDouble() / 1000000).roundToInt().toLong(), false)

        requireView().findViewById<SeekBar>(R.id.playSeekBar)
            .progress = position.toInt()

    }

    override fun onPause() {
        super.onPause()

        // Stopping, clearing callbacks and dropping the pending click keep the shared streaming
        // context from calling into a paused fragment. A running export is not stopped.
        if (streamingContext.streamingEngineState != NvsStreamingContext.STREAMING_ENGINE_STATE_COMPILE) {
            streamingContext.stop()
        }
        streamingContext.clearCallbacks()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()

        // onPause cleared the shared context's callbacks, so they must be set again before updates
        // reach this fragment.
        registerCallbacks()
    }

    companion object {
        private const val SEEK_BAR_ENABLED_KEY = "key.seekBarEnabled"
        /**
         * The flag lives in arguments, so it is still available when the framework recreates the
         * fragment. The timeline is not kept there and must be set again.
         */
        fun newInstance(seekBarEnabled: Boolean = true): VideoPlayFragment =
            VideoPlayFragment()
                .apply {
                    arguments = Bundle().apply {
                        putBoolean(SEEK_BAR_ENABLED_KEY, seekBarEnabled)
                    }
                }
    }

}
