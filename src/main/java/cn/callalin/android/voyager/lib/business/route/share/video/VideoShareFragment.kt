/*
 * Shows a playable preview of a route video and lets the user save or share it. The route comes
 * from the host RouteShareActivity in checkArguments. loadData then wires the listeners and calls
 * loadTraceData, which shows a spinner while RouteVideoGenerator prepares the data. The generator
 * reports back through routeListener, either with onDataReady or with onReset, which shows the
 * error view. Loaded data is copied into the shared BigVideoDataHolder, which the record screens
 * opened by save and share read, and onDestroy clears it. traceMiniView and contentPresenter are
 * started and stopped together, so the trace and the picture animation stay in step.
 */
package cn.callalin.android.voyager.lib.business.route.share.video

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.PopupWindow

import cn.callalin.android.core.result.ActivityResultCallback
import cn.callalin.android.core.result.ActivityResultHelper
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.base.fragment.LazyLoadFragment
import cn.callalin.android.voyager.lib.business.album.config.AlbumBundleFactory
import cn.callalin.android.voyager.lib.business.album.content.AlbumContentFragment
import cn.callalin.android.voyager.lib.business.album.viewmodel.RichPhotoViewModel
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel
import cn.callalin.android.voyager.lib.business.route.RouteUtils
import cn.callalin.android.voyager.lib.business.route.share.RouteShareActivity
import cn.callalin.android.voyager.lib.business.route.share.RouteShareFragment
import cn.callalin.android.voyager.lib.business.route.share.video.record.BigVideoDataHolder
import cn.callalin.android.voyager.lib.business.route.share.video.record.BigVideoRecordFragment
import cn.callalin.android.voyager.lib.framework.model.VygImage
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.popup.GuidePopup
import cn.callalin.android.voyager.lib.framework.share.ShareHelper
import cn.callalin.android.voyager.lib.framework.widget.ErrorViewContainer
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.PrefsUtils
import cn.callalin.android.voyager.lib.util.ToastUtils
import kotlinx.android.synthetic.main.vyg__route_video_share_fragment.*

class VideoShareFragment : LazyLoadFragment(), View.OnClickListener, RouteShareFragment.Refreshable, RouteShareFragment.ShareAction {

    // Set in checkArguments, then replaced by whatever route the generator delivers, which may be
    // null.
    private var route: VygRoute? = null

    private val traceLoader = RouteVideoGenerator()

    // Stays null until loadData runs, so every use goes through a safe call.
    private var contentPresenter: RouteVideoShareAnimator? = null

    // Hides the play icon while the trace runs. It shows the icon again on any play-state change,
    // whatever the value of isPause.
    private val miniViewListener: VideoPlaybackListener = object : VideoPlaybackListener {
        override fun onStart() {
            videoSharePlayIv.visibility = View.GONE
        }

        override fun onPlayStateChanged(isPause: Boolean) {
            videoSharePlayIv.visibility = View.VISIBLE
        }
    }

    private val routeListener = object : VideoShareCallback {
        // Ends loading and shows the error view through isReadyToLoad.
        override fun onReset() {
            isReadyToLoad()
        }

        override fun onDataReady(
            route: VygRoute?,
            track: TrackModel?,
            picList: List<Any>,
            screenTraceModelList: List<PixelPoint>,
            clipList: List<PointBounceAnimator>?
        ) {
            onRouteDataLoaded(route, track, picList, screenTraceModelList, clipList)
        }
    }

    // All three error types retry the same way. Any other type is ignored.
    private val errorRetryListener = View.OnClickListener {
        when (errorViewContainer.errorType) {
            ErrorViewContainer.ErrorType.ERROR -> loadTraceData()
            ErrorViewContainer.ErrorType.NO_NETWORK -> loadTraceData()
            ErrorViewContainer.ErrorType.NO_DATA -> loadTraceData()
            else -> {
            }
        }
    }

    override fun isLazyLoadEnabled(): Boolean {
        return true
    }

    override fun checkArguments(): Boolean {
        val activity: RouteShareActivity? = activity as? RouteShareActivity
        // The fragment loads only when the host is a RouteShareActivity that returns a non-null
        // route.
        route = activity?.getRoute()
        return route != null
    }

    override fun initView(view: View?) {
        tvSave.setOnClickListener(this)
        tvShare.setOnClickListener(this)
        videoRootFl.setOnClickListener(this)

        // The play icon gets no click listener here; clearProgressAnimation attaches it once
        // loading ends.
        traceMiniView.initResources()

        videoTraceError.setOnClickListener(errorRetryListener)
    }

    override fun loadData() {
        // Built here rather than in initView, so presenter calls before the lazy load do nothing.
        contentPresenter = RouteVideoShareAnimator(picContainer, textContainer, leftRoot)

        traceLoader.listener = routeListener
        traceMiniView.listener = miniViewListener

        loadTraceData()
    }

    // Called by the first load and by each retry path. It hides any error view and restarts the
    // spinner before asking the generator again.
    private fun loadTraceData() {
        errorViewContainer.visibility = View.GONE
        videoTraceLoading.visibility = View.VISIBLE

        startProgressAnimation()

        val activity: RouteShareActivity? = activity as? RouteShareActivity
        val track = activity?.getTrack()

        // Requires route and the activity's track to be non-null; either !! throws otherwise.
        traceLoader.prepare(route!!, track!!, mapContainer)
    }

    private fun startProgressAnimation() {
        val animator = ObjectAnimator.ofFloat(traceProgressIv, "rotation", 0f, 360f)

        // A repeat count of -1 is ObjectAnimator.INFINITE, so the spinner turns once every 500 ms
        // until it is cancelled.
        animator.repeatCount = -1
        animator.duration = 500
        animator.start()

        // The animator is kept in the view's tag so that clearProgressAnimation can find it and
        // cancel it.
        traceProgressIv.setTag(R.id.vyg__view_holder_id, animator)
    }

    private fun clearProgressAnimation() {
        val float: Any? = traceProgressIv.getTag(R.id.vyg__view_holder_id)
        if (float is ObjectAnimator && float.isRunning)
            float.cancel()

        traceProgressIv.setTag(R.id.vyg__view_holder_id, null)

        // Runs on both success and failure, so the play icon becomes clickable only after loading
        // has ended.
        videoSharePlayIv.setOnClickListener(this)
    }

    override fun onNoDataClick() {
        loadTraceData()
    }

    override fun onErrorRetry() {
        loadTraceData()
    }

    // Despite its name, this shows the failure state: it stops the spinner, shows the ERROR view
    // and shows a toast.
    fun isReadyToLoad() {
        videoTraceLoading.visibility = View.GONE
        clearProgressAnimation()

        errorViewContainer.visibility = View.VISIBLE
        errorViewContainer.errorType = ErrorViewContainer.ErrorType.ERROR
        errorViewContainer.showIconTip(resources.getString(R.string.vyg__network_error), getNetworkErrorIconRes())

        ToastUtils.showToast("视频大片数据加载失败")
    }

    fun onRouteDataLoaded(route: VygRoute?, track: TrackModel?, picList: List<Any>,
                          screenTraceModelList: List<PixelPoint>, clipList: List<PointBounceAnimator>?) {
        videoTraceLoading.visibility = View.GONE
        clearProgressAnimation()

        // The holder is filled before the null check, so the record screens see the latest result
        // even when it is incomplete.
        BigVideoDataHolder.saveName = traceMiniView.musicName

        BigVideoDataHolder.route = route
        BigVideoDataHolder.shareData = picList
        BigVideoDataHolder.track = track
        BigVideoDataHolder.traceList = screenTraceModelList
        BigVideoDataHolder.clipList = clipList

        this.route = route
        // Missing data is shown as no data when a network is available and as a network error
        // otherwise.
        if (route == null || track == null) {
            if (NetworkUtils.isNetworkConnected()) {
                showNoData()
            } else {
                showNetworkError()
            }
            return
        }

        traceMiniView.setTrace(screenTraceModelList, clipList)

        contentPresenter?.bindRoute(picList, route)

        updateEditBgButton()
    }

    // Only the route's owner gets a clickable edit option. Other users see a grey, non-clickable
    // hint.
    private fun updateEditBgButton() {
        if (RouteUtils.isOwnedByCurrentUser(route)) {
            editBgTv.text = "编辑背景图片"
            editBgTv.setTextColor(ContextCompat.getColor(CallalinConfig.getContext(), R.color.vyg__17D1C4))
            editBgTv.setOnClickListener(this)

            // The guide popup comes back on each load until it is dismissed once, because only its
            // dismiss listener clears this flag.
            if (PrefsUtils.getBoolean("key_video_share_bg_edit", true)) {
                val popup = GuidePopup(activity!!, R.drawable.vyg__map_bg_measure_marker, {
                    it.text = "点击这里可以更换背景图哦"
                    it.setPadding(
                            DisplayUtils.dpToPx(8f),
                            DisplayUtils.dpToPx(12f),
                            DisplayUtils.dpToPx(8f),
                            DisplayUtils.dpToPx(12f)
                    )
                }, { popupHeight, popupWidth ->
                    // Centre the popup horizontally, just above editBgTv
                    val location = IntArray(2)
                    editBgTv.getLocationOnScreen(location)
                    // The popup is centred on screen and sits 4 dp above the top of editBgTv. For
                    // example, with a 1080 px wide screen and a 400 px wide popup, x is 340.
                    val xOffset = (resources.displayMetrics.widthPixels - popupWidth) / 2
                    location[0] = xOffset
                    location[1] = location[1] - popupHeight - DisplayUtils.dpToPx(4f)
                    location
                })

                popup.setOnDismissListener(BgEditDismissListener)
            }

        } else {
            editBgTv.text = "生成视频大片与好友一起分享旅途的瞬间"
            editBgTv.setTextColor(ContextCompat.getColor(CallalinConfig.getContext(), R.color.vyg__A0A9B9))
            editBgTv.setOnClickListener(null)
        }
    }

    // Stateless, so a single object can serve as the dismiss listener for every popup.
    object BgEditDismissListener : PopupWindow.OnDismissListener {
        override fun onDismiss() {
            PrefsUtils.putBoolean("key_video_share_bg_edit", false)
        }

    }


    override fun onClick(v: View?) {
        when (v) {
            // Starts the trace and the picture animation together. The play icon is hidden at once
            // rather than waiting for the listener.
            videoSharePlayIv -> {
                videoSharePlayIv.visibility = View.GONE

                traceMiniView.startTrace(false)

                contentPresenter?.start()
            }
            tvSave -> {
                // The preview is cleared before the record screen opens. That screen works from
                // BigVideoDataHolder, not from these views.
                traceMiniView.clearTrace()

                contentPresenter?.stop()

                BigVideoRecordFragment.openPlainRecord()
            }
            tvShare -> {
                traceMiniView.clearTrace()

                contentPresenter?.stop()

                BigVideoRecordFragment.openShareRecord()
            }
            videoRootFl -> {
                // Tapping the video area stops playback. The play icon comes back through
                // miniViewListener.
                traceMiniView.stopTrace()

                contentPresenter?.stop()
            }

            editBgTv -> {
                // Opens the album picker, limited to the route's start and end times. The user can
                // choose up to 5 images, and the result comes back under request code 1000.
                val bundle = AlbumBundleFactory.createImageToVideoBundle(route!!.startTime, route!!.endTime)

                val pageParam = FragmentContainerActivity.PageParam()
                pageParam.fragmentClass(AlbumContentFragment::class.java.name)
                pageParam.stateName("发表视频打点")
                pageParam.extras(bundle)

                val intent = FragmentContainerActivity.createIntent(activity, pageParam)

                intent.putExtra("image_select_count", 5)
                ActivityResultHelper.from(activity).startActivityForResult(intent, 1000, object : ActivityResultCallback {
                    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
                            val images = data?.getSerializableExtra("AlbumSelectImageList") as? List<*>
                            // Each selected photo becomes a VygImage that holds only its detail
                            // URL. A missing list becomes an empty list.
                            val shareData: List<Any> = images?.map {
                                val image = VygImage()
                                image.detail = (it as RichPhotoViewModel).richPhoto.image.detailUrl
                                image
                            } ?: ArrayList()

                            traceMiniView.keepEndpoints()

                            traceMiniView.stopTrace()

                            // The trace points after keepEndpoints replace the holder's clip list,
                            // so a recording uses the edited preview.
                            BigVideoDataHolder.clipList = traceMiniView.screenPointModelList

                            contentPresenter?.bindRoute(shareData, route!!)

                            BigVideoDataHolder.shareData = shareData

                            // The one-time-video toast appears once, after the first non-empty
                            // selection.
                            if (CollectionUtils.isNotEmpty(shareData)
                                    && PrefsUtils.getBoolean("key_video_share_bg_finish", true)
                            ) {
                                ToastUtils.showToast("新生成的视频为一次性，请保存到相册哦")
                                PrefsUtils.putBoolean("key_video_share_bg_finish", false)
                            }
                        }
                    }
                })
            }

            else -> {
            }
        }
    }

    override fun share() {
        ShareHelper.shareRoute(route)
    }

    // Also called from onStop, so leaving the screen always stops both animations.
    override fun refresh() {
        traceMiniView.stopTrace()

        contentPresenter?.stop()
    }

    override fun onDestroyView() {
        // The listener is detached before the views go away, so a late playback callback cannot
        // touch destroyed views.
        traceMiniView.listener = null
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the listener drops any generator result that arrives after destruction.
        // Clearing the holder releases the shared data that the record screens read.
        traceLoader.listener = null
        BigVideoDataHolder.clear()

        contentPresenter?.cancelCallbacks()
    }

    override fun getStatName(): String {
        return "路线图片分享页"
    }

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__route_video_share_fragment
    }

}
