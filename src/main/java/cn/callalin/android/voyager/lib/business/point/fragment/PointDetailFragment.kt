/*
 * Shows one saved point in full: a media area for audio, video or images, the author, time,
 * altitude, coordinates, distance and address, a description and a route section, plus edit or
 * star actions depending on ownership. loadContent creates the presenter, and loadPoint asks it
 * for the point. The presenter answers through onPointLoaded, which stores the point and runs the
 * showPoint binding steps; onDeleteResult, onStarResult and onUnstarResult are its other
 * callbacks. The needsRefresh flag is cleared once the point is shown and set again by CloseEvent,
 * so the next onResume reloads. PointUpdatedEvent reloads at once without a loading screen.
 */
package cn.callalin.android.voyager.lib.business.point.fragment

import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import cn.callalin.android.account.data.AuthUser
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.DeviceUtils
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.image.loader.ImageLoader
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment
import cn.callalin.android.voyager.lib.business.home.controller.RouteTraceController
import cn.callalin.android.voyager.lib.business.media.detail.ImageViewerLauncher
import cn.callalin.android.voyager.lib.business.point.PointCreator
import cn.callalin.android.voyager.lib.business.point.presenter.PointDetailPresenter
import cn.callalin.android.voyager.lib.business.route.RouteMediaHelper
import cn.callalin.android.voyager.lib.business.routesearch.launch
import cn.callalin.android.voyager.lib.business.search.PoiSearchHelper
import cn.callalin.android.voyager.lib.business.trace.TraceEvent
import cn.callalin.android.voyager.lib.framework.audio.player.AudioPlayer
import cn.callalin.android.voyager.lib.framework.audio.player.PlayerCallback
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao
import cn.callalin.android.voyager.lib.framework.dialog.CommonDialog
import cn.callalin.android.voyager.lib.framework.event.ClearEvent
import cn.callalin.android.voyager.lib.framework.event.CloseEvent
import cn.callalin.android.voyager.lib.framework.event.PointRemovedEvent
import cn.callalin.android.voyager.lib.framework.event.PointUpdatedEvent
import cn.callalin.android.voyager.lib.framework.event.RefreshEvent
import cn.callalin.android.voyager.lib.framework.location.LocationUtils
import cn.callalin.android.voyager.lib.framework.location.LocationService
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.login.AuthUserListenerAdapter
import cn.callalin.android.voyager.lib.framework.media.video.play.VideoSimplePlayerActivity
import cn.callalin.android.voyager.lib.framework.model.VygImage
import cn.callalin.android.voyager.lib.framework.model.VygLocation
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.popup.GuidePopup
import cn.callalin.android.voyager.lib.framework.popup.MenuItem
import cn.callalin.android.voyager.lib.framework.popup.PopupMenuHelper
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.framework.route.setFormattedText
import cn.callalin.android.voyager.lib.framework.share.ShareHelper
import cn.callalin.android.voyager.lib.framework.task.TaskIds
import cn.callalin.android.voyager.lib.framework.task.TaskManager
import cn.callalin.android.voyager.lib.framework.widget.ErrorViewContainer
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.PrefsUtils
import cn.callalin.android.voyager.lib.util.StatusBarHelper
import cn.callalin.android.voyager.lib.util.ToastUtils
import com.amap.api.maps.model.LatLng
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.vyg__common_custom_toolbar.*
import kotlinx.android.synthetic.main.vyg__point_new_detail_fragment.*
import java.util.ArrayList
import kotlin.math.abs

/**
 * Implements View.OnClickListener so that one onClick handles every header and action view
 * registered in initView.
 */
class PointDetailFragment : BaseLayoutFragment(), View.OnClickListener {
    private lateinit var point: VygPoint
    /**
     * Set to false after the first automatic start, so later rebuilds of the audio view, such as a
     * PointUpdatedEvent reload, do not start playback again.
     */
    private var autoPlay = true // 自动播放
    /**
     * Replaced each time setupAudioView runs and stays null for video and image points; onPause
     * stops it.
     */
    private var audioPlayer: AudioPlayer? = null
    private lateinit var presenter: PointDetailPresenter
    private val pointCallback = PointSaveCallback()
    /**
     * The editor is built with pointCallback, so a point saved from the editor goes through
     * PointSaveCallback.
     */
    private val pointEditor = PointCreator(pointCallback)
    /**
     * A missing argument reads as 0; checkArguments rejects the fragment only when both IDs are 0
     * or less.
     */
    private val pointId: Long by lazy { arguments?.getLong(KEY_POINT_ID) ?: 0L }
    private val pointLocalId: Long by lazy { arguments?.getLong(KEY_POINT_LOCAL_ID) ?: 0L }
    private val pointFrom: String? by lazy { arguments?.getString(KEY_FROM) }

    /**
     * Starts true so the first onResume loads. It is cleared in showPoint and set again by
     * CloseEvent.
     */
    private var needsRefresh = true

    override fun getHeaderLayoutId(): Int {
        return R.layout.vyg__common_custom_toolbar
    }

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__point_new_detail_fragment
    }

    override fun checkArguments(): Boolean {
        // Either ID is enough: pointId 0 with pointLocalId 5 passes.
        return pointId > 0 || pointLocalId > 0
    }

    override fun initView(view: View?) {
        // Paired with unregister in onDestroy. The onEventMainThread methods below are the
        // handlers, which greenrobot EventBus delivers on the main thread.
        EventBus.getDefault().register(this)

        pointBackIv.setOnClickListener(this)
        userAvatarIv.setOnClickListener(this)
        pointAddPicLl.setOnClickListener(this)
        pointFunctionIv.setOnClickListener(this)
        pointStartLl.setOnClickListener(this)
        pointEditLl.setOnClickListener(this)
        pointAddressTv.setOnClickListener(this)
        pointShowLl.setOnClickListener(this)
        mapGuideLl.setOnClickListener(this)
        initToolbar()
    }

    override fun loadContent() {
        // Content stays hidden until a point is shown or an error view replaces it.
        contentLayoutView.visibility = View.GONE
        // Created here, so loadContent must run before onResume, which calls presenter.isOwner.
        presenter = PointDetailPresenter(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloads only while needsRefresh is set and the presenter reports ownership; otherwise
        // onResume leaves the screen as it is.
        if (needsRefresh && presenter.isOwner()) {
            loadPoint(true)
        }
    }

    private fun initToolbar() {
        common_toolbar.titleView.text = "打点详情"
        common_toolbar.setLeftIconClickListener { goBack() }
        // Both headers are pushed below the status bar. For example, a 72px status bar at density
        // 3 gives pointTitleLl a height of 144 + 72 = 216px with 72px of top padding.
        val statusBarHeight = DeviceUtils.getStatusBarHeight()
        val layoutParams = common_toolbar.layoutParams
        (layoutParams as LinearLayout.LayoutParams).topMargin = statusBarHeight
        val layoutParams2 = pointTitleLl.layoutParams
        (layoutParams2 as RelativeLayout.LayoutParams).height = DisplayUtils.dpToPx(48f) + statusBarHeight
        pointTitleLl
            .setPadding(0, statusBarHeight, 0, 0)
    }

    private fun loadPoint(showLoading: Boolean) {
        // A visible load shows the plain toolbar and a white status bar over the loading view. A
        // silent load (false) leaves the current content in place.
        if (showLoading) {
            showLoading()
            common_toolbar.visibility = View.VISIBLE
            StatusBarHelper.setStatusBarWhite(activity)
        }
        // The result arrives through onPointLoaded or the error path.
        presenter.loadPoint(pointId, pointLocalId)
    }

    private fun showPoint() {
        // Cleared so that returning to this screen does not reload until a CloseEvent sets the
        // flag again.
        needsRefresh = false
        StatusBarHelper.setStatusBarGrey(activity)
        // Once content is shown, the transparent overlay pointTitleLl takes the place of the
        // toolbar.
        common_toolbar.visibility = View.GONE
        setupMediaType()
        bindUserInfo()
        bindPointDetails()
        bindDescription()
        bindExtraView()
        updateStartEditButtons()

        // The header fades in over 100dp of scrolling, starting after 80dp. At density 2,
        // scrollNum is 160 and anchorNum is 200, so a scrollY of 260 gives (100*255)/200 = 127 in
        // integer math. A scrollY of 160 or less gives 0, and 360 or more is clamped to 255.
        val anchorNum = DisplayUtils.dpToPx(100f)
        val scrollNum = DisplayUtils.dpToPx(80f)
        pointInfoSv
            .setScrollListener { scrollView, _, _, _, _ ->
                var alpha = (scrollView.scrollY - scrollNum) * 255 / anchorNum
                if (alpha > 255) alpha = 255
                if (alpha < 0) alpha = 0
                pointTitleLl
                    .setBackgroundColor(Color.argb(alpha, 255, 255, 255))
                pointTitleTv
                    .setTextColor(Color.argb(alpha, 3, 3, 3))
                // The status bar is grey only while the header is fully transparent.
                if (alpha == 0) {
                    StatusBarHelper.setStatusBarGrey(activity)
                } else {
                    StatusBarHelper.setStatusBarWhite(activity)
                }

                // Above an alpha of 200, dark icons sit on the header background. Below it, white
                // icons sit on a translucent dark shape so they stay readable over the media.
                if (alpha > 200) {
                    pointBackIv
                        .setBackgroundResource(R.drawable.vyg__common_bg_selector)
                    pointBackIv
                        .setImageResource(R.drawable.vyg__icon_back)
                    pointFunctionIv
                        .setBackgroundResource(R.drawable.vyg__common_bg_selector)
                    pointFunctionIv
                        .setImageResource(R.drawable.vyg__icon_more)
                } else {
                    pointBackIv
                        .setBackgroundResource(R.drawable.vyg__shape_o_33000000)
                    pointBackIv
                        .setImageResource(R.drawable.vyg__icon_back_white)
                    pointFunctionIv
                        .setBackgroundResource(R.drawable.vyg__shape_o_33000000)
                    pointFunctionIv
                        .setImageResource(R.drawable.vyg__icon_more_white)
                }
            }
    }

    private fun setupMediaType() {
        // Any style other than audio or video, including an unknown one, falls back to the image
        // layout.
        if (point.style == VygPoint.TYPE_AUDIO) {
            setupAudioView()
        } else if (point.style == VygPoint.TYPE_VIDEO) {
            setupVideoView()
        } else {
            setupImageView()
        }
    }

    private fun setupAudioView() {
        audioTypeLl.visibility = View.VISIBLE
        picTypeFl.visibility = View.GONE
        videoTypeFl.visibility = View.GONE

        // point.duration is read as seconds: 125 becomes "02:05". Minutes are taken mod 60, so
        // 3725 also shows "02:05".
        val durationStr = String.format("%02d:%02d", point.duration / 60 % 60, point.duration % 60)
        playProgressTv.text =
            String.format("00:00/%s", durationStr)
        // The waveform is stopped before a new player is built, so a rebuilt view never starts
        // animated.
        pointPlayWv.stop()

        val localPath: String? = RouteMediaHelper.resolveUrl(point.audioUrl)
        // The callbacks use safe calls on the synthetic views because the player can report after
        // the view has gone.
        audioPlayer = AudioPlayer(localPath, object : PlayerCallback {
            override fun onStop() {
                pointPlayIv?.setImageResource(R.drawable.vyg__point_icon_play)
                pointPlayWv?.stop()
                // When playback stops, the label shows the full duration on both sides, for
                // example "02:05/02:05".
                playProgressTv?.text =
                    String.format("%s/%s", durationStr, durationStr)
            }

            override fun onError(msg: String) {
                pointPlayWv?.stop()
                pointPlayIv?.setImageResource(R.drawable.vyg__point_icon_play)
                ToastUtils.showToast(msg)
            }

            override fun onProgress(mp: MediaPlayer, scale: Int, position: Long) {
                // Progress is ignored while scale is 0. position is in milliseconds: 65000 becomes
                // 65 seconds and shows "01:05/02:05".
                if (scale > 0) {
                    val pos = position / 1000
                    playProgressTv?.apply {
                        text = String.format(
                            "%02d:%02d/%s",
                            pos / 60 % 60,
                            pos % 60,
                            durationStr
                        )
                    }
                }
            }

            override fun onPrepared(mp: MediaPlayer, duration: Long) {
                pointPlayIv?.setImageResource(R.drawable.vyg__point_icon_pause)
                pointPlayWv?.start()
            }

            override fun onPause(mp: MediaPlayer) {
                pointPlayIv?.setImageResource(R.drawable.vyg__point_icon_play)
                pointPlayWv?.stop()
            }
        })
        if (autoPlay) {
            audioPlayer!!.start()
            autoPlay = false
        }
        // Pausing relies on the onPause callback to reset the icon and waveform. Starting sets
        // them at once instead of waiting for onPrepared.
        pointPlayWv.setOnClickListener {
            if (audioPlayer!!.isPlaying()) {
                audioPlayer!!.pause()
            } else {
                pointPlayWv.start()
                pointPlayIv.setImageResource(R.drawable.vyg__point_icon_pause)
                audioPlayer!!.start()
            }
        }
    }

    private fun setupImageView() {
        audioTypeLl.visibility = View.GONE
        picTypeFl.visibility = View.VISIBLE
        videoTypeFl.visibility = View.GONE

        // With images, the pager shows them and the counter starts at "1/n". Selecting page index
        // 2 of 5 shows "3/5".
        if (CollectionUtils.isNotEmpty(point.imageList)) {
            pointAddPicLl.visibility = View.GONE
            pointNoPicTv.visibility = View.GONE
            pointPicFl.visibility = View.VISIBLE

            pointPicVp.adapter =
                ImagePagerAdapter(point.imageList)
            pointPicIndexTv.text =
                String.format("1/%d", point.imageList.size)
            pointPicVp.addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageSelected(position: Int) {
                    pointPicIndexTv.text =
                        String.format("%d/%d", position + 1, point.imageList.size)
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        } else {
            // Without images, the owner sees the add-picture entry and anyone else sees the
            // no-picture text.
            if (presenter.isOwner()) {
                pointAddPicLl.visibility = View.VISIBLE
                pointNoPicTv.visibility = View.GONE
                pointPicFl.visibility = View.GONE
            } else {
                pointAddPicLl.visibility = View.GONE
                pointNoPicTv.visibility = View.VISIBLE
                pointPicFl.visibility = View.GONE
            }
        }
    }

    private fun setupVideoView() {
        audioTypeLl.visibility = View.GONE
        picTypeFl.visibility = View.GONE
        videoTypeFl.visibility = View.VISIBLE

        // Tapping play opens the full-screen player with point.videoUrl; the cover loads over the
        // default image colour.
        videoPlayIv.setOnClickListener {
            VideoSimplePlayerActivity.start(point.videoUrl)
        }
        RouteMediaHelper.loadImage(
            videoCoverIv,
            R.color.vyg__image_default,
            point.videoCover
        )
    }

    private fun bindUserInfo() {
        // A point with no author takes the logged-in account's info, so the owner's own unsynced
        // point still shows a name and avatar.
        if (point.user == null && AccountHelper.isLoggedIn()) {
            point.user = AccountHelper.getUserInfo()
        }

        if (point.user != null) {
            userNameTv.text =
                point.user.nickName
            ImageLoader.displayImage(
                userAvatarIv,
                point.user?.avatar,
                R.drawable.vyg__user_avatar_default, 0, null
            )
            // This replaces the listener set in initView. The else branch clears it, so the avatar
            // is not clickable when there is no user.
            userAvatarIv.setOnClickListener {
                Navigator.openGuestProfile(point.user.uid, point.user.wxToken)
            }
        } else {
            userNameTv.text = "登录后立即同步"
            userAvatarIv
                .setImageResource(R.drawable.vyg__user_avatar_default)
            userAvatarIv.setOnClickListener(null)
        }
    }

    private fun bindPointDetails() {
        pointTimeTv.text =
            DateUtils.formatDateTime(point.saveTime)
        // Altitude has no decimals: 123.6 shows as "124m".
        altDescTv.setFormattedText(
            point.alt,
            "%.0fm"
        )

        // The sign of the coordinate picks the hemisphere letter: lat -33.5 shows "S33.500000°"
        // and lng 116.4 shows "E116.400000°".
        if (point.lat >= 0) {
            latDescTv.text =
                String.format("N%.6f°", point.lat)
        } else {
            latDescTv.text =
                String.format("S%.6f°", abs(point.lat))
        }
        if (point.lng >= 0) {
            lngDescTv.text =
                String.format("E%.6f°", point.lng)
        } else {
            lngDescTv.text =
                String.format("W%.6f°", abs(point.lng))
        }

        // Distance is shown only when a last known location exists; otherwise distanceDescTv keeps
        // its layout text. The value gets two decimals and a km suffix.
        val currentLocation = LocationService.getInstance().getLastLocation()
        if (currentLocation != null) {
            val currentLatLng = LatLng(currentLocation.lat, currentLocation.lng)
            val pointLatLng = LatLng(point.lat, point.lng)
            val distance = LocationUtils.greatCircleDistance(currentLatLng, pointLatLng)
            distanceDescTv.setFormattedText(
                distance,
                "%.2fkm"
            )
        }

        // A stored address is shown as is. Otherwise the coordinates are reverse-geocoded (lng
        // first, then lat) and the label shows a loading text, then the result or a failure text.
        // The result is not written back to the point, and mapGuideLl passes whatever this label
        // shows.
        if (!TextUtils.isEmpty(point.address)) {
            pointAddressTv.text = point.address
        } else {
            pointAddressTv.text = "正在获取中..."
            PoiSearchHelper.reverseGeocodeAsync(
                context!!, object : GeocodeSearch.OnGeocodeSearchListener {
                    override fun onRegeocodeSearched(result: RegeocodeResult?, code: Int) {
                        val poiAddress = PoiSearchHelper.toPoiAddress(result, code)
                        if (poiAddress != null && StringUtils.isNotEmpty(poiAddress.address)) {
                            pointAddressTv?.text =
                                poiAddress.address
                        } else {
                            pointAddressTv?.text =
                                "地址获取失败"
                        }
                    }

                    override fun onGeocodeSearched(result: GeocodeResult?, code: Int) {
                    }
                }, point.lng, point.lat, false
            )
        }
    }

    private fun bindDescription() {
        // The route sign row is hidden when the point has no sign.
        if (point.routeSign == null) {
            pointSignTv.visibility = View.GONE
        } else {
            pointSignTv.visibility = View.VISIBLE
            pointSignTv.text =
                point.routeSign.signName
        }
        val desc = if (TextUtils.isEmpty(point.description)) "暂无描述" else point.description
        // The text is set in a posted task so lineCount is measured after layout. The detach check
        // skips the work if the fragment is gone.
        pointDescTv?.post {
            if (isDestroyedOrDetached) return@post
            pointDescTv?.text = desc
            // More than 4 lines shows the expand toggle. The toggle reads maxLines as its state: 4
            // means collapsed, so a click expands to 10000 lines, and any other value collapses
            // back to 4.
            if (pointDescTv.lineCount > 4) {
                pointMoreDescTv.visibility = View.VISIBLE
                pointMoreDescTv.setOnClickListener {
                    if (pointDescTv.maxLines == 4) {
                        pointMoreDescTv.text = "点击收起"
                        pointMoreDescTv
                            .setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.vyg__route_icon_up,
                                0
                            )
                        pointDescTv.maxLines = 10000
                    } else {
                        pointMoreDescTv.text = "查看全部"
                        pointMoreDescTv
                            .setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.vyg__route_icon_down,
                                0
                            )
                        pointDescTv.maxLines = 4
                    }
                }
            } else {
                pointMoreDescTv.visibility = View.GONE
            }
        }
    }

    private fun bindExtraView() {
        // bindExtraView here is the view from the layout, given the point's route, the pointFrom
        // argument and the point.
        bindExtraView.bindRoute(
            point.route,
            pointFrom,
            point
        )
    }

    private fun updateStartEditButtons() {
        // The owner gets the edit action and anyone else gets the star action with its current
        // state.
        if (presenter.isOwner()) {
            pointStartLl.visibility = View.GONE
            pointEditLl.visibility = View.VISIBLE
        } else {
            pointStartLl.visibility = View.VISIBLE
            pointEditLl.visibility = View.GONE
            updateStarState()
        }
    }

    private fun updateStarState() {
        // The presenter's like state decides the label and icon. The unstarred case may also show
        // the one-time guide.
        if (presenter.isLiked()) {
            pointStarTv.text = "已收藏"
            pointStarIv
                .setImageResource(R.drawable.vyg__icon_star)
        } else {
            pointStarTv.text = "收藏"
            pointStarIv
                .setImageResource(R.drawable.vyg__icon_unstar)
            showStarTip()
        }
    }

    private fun showStarTip() {
        pointStartLl.post {
            if (isDestroyedOrDetached) return@post
            // The preference defaults to true and is set false when the guide is dismissed, so it
            // shows once. It sits at x = width/6 - 12dp, for example 1080/6 - 36 = 144px at
            // density 3, with its bottom edge at the top of pointStartLl.
            if (PrefsUtils.getBoolean("key_show_star_tip", true)) {
                GuidePopup(activity!!, R.drawable.vyg__point_star_guide_bg, {
                    it.text = "收藏的打点会显示在地图上"
                }, { height, _ ->
                    intArrayOf(
                        resources.displayMetrics.widthPixels / 6 - DisplayUtils.dpToPx(12f),
                        IntArray(2).apply {
                            pointStartLl
                                .getLocationOnScreen(this)
                        }[1] - height
                    )
                }).setOnDismissListener {
                    PrefsUtils.putBoolean("key_show_star_tip", false)
                }
            }
        }

    }

    private fun showMoreMenu(anchor: ImageView) {
        // Sharing is refused while an upload task with this point's task ID is queued. Delete is
        // offered only to the owner and runs after the confirm button in the dialog.
        val menuItems = ArrayList<MenuItem>()
        menuItems.add(MenuItem("分享") {
            if (TaskManager.getInstance().containsTask(TaskIds.pointId(point))) {
                ToastUtils.showToast("打点正在上传，请耐心等待")
            } else {
                ShareHelper.sharePoint(point)
            }
        })
        if (presenter.isOwner()) {
            menuItems.add(MenuItem("删除") {
                CommonDialog(
                    context, CommonDialog.Params(
                        "是否确认删除打点？",
                        "取消", "确认",
                        object : CommonDialog.ButtonListener() {
                            override fun onRightClick() {
                                presenter.deletePoint()
                            }
                        })
                ).show()
            })
        }
        PopupMenuHelper.showMenu(anchor, menuItems)
    }


    override fun onErrorRetry() {
        loadPoint(true)
    }

    override fun onNetworkRetry() {
        loadPoint(true)
    }

    override fun onNoDataClick() {
        loadPoint(true)
    }

    /**
     * The error container is hidden again after the base class shows the content.
     */
    override fun showContentKeepError() {
        super.showContentKeepError()
        errorViewContainer.visibility = View.GONE
    }

    /**
     * The no-data error view shows the presenter's message, or the default no-data text when the
     * message is null, and hides the content.
     */
    private fun showError(errorMessage: String?) {
        layoutLoading.visibility = View.GONE
        errorViewContainer.visibility = View.VISIBLE
        errorViewContainer.setErrorType(ErrorViewContainer.ErrorType.NO_DATA)
        errorViewContainer.showIconTip(errorMessage ?: getNoDataText(), getNoDataIconRes())
        contentLayoutView.visibility = View.GONE
    }

    /**
     * This is the presenter's load callback. A null point shows the error view; otherwise the
     * point is stored before showPoint, because every binding step reads it.
     */
    fun onPointLoaded(point: VygPoint?, errorMessage: String?) {
        showContentKeepError()
        if (point == null) {
            showError(errorMessage)
        } else {
            this.point = point
            showPoint()
        }
    }

    fun onDeleteResult(success: Boolean, point: VygPoint) {
        // On success, the refresh, close and removed events go out before leaving. CloseEvent also
        // reaches this fragment's own handler.
        if (success) {
            ToastUtils.showToast("删除成功")
            EventBus.getDefault().post(RefreshEvent())
            EventBus.getDefault().post(CloseEvent())
            EventBus.getDefault().post(PointRemovedEvent(point))
            val route = point.route
            // A trace event is sent only while the route trace is shown and the stored route found
            // by the point's route localId is a trace.
            if (route != null && RouteTraceController.isShowTrace()) {
                val route2 = RouteDao.getInstance().getRouteByLocalId(route.localId)
                if (route2 != null && route2.isTrace) {
                    EventBus.getDefault().post(TraceEvent(true, null))
                }
            }
            goBack()
        } else {
            // The failure message mentions network settings only when there is no connection.
            if (!NetworkUtils.isNetworkConnected()) {
                ToastUtils.showToast("删除失败，请检查网络设置")
            } else {
                ToastUtils.showToast("删除失败")
            }
        }
    }

    fun onStarResult(success: Boolean) {
        if (success) {
            // The star state is read again from the presenter, so the label follows whatever like
            // state it now holds.
            updateStarState()
            ToastUtils.showToast("收藏成功")
            EventBus.getDefault().post(ClearEvent())
        } else {
            ToastUtils.showToast("收藏失败")
        }
    }

    fun onUnstarResult(success: Boolean) {
        if (success) {
            updateStarState()
            ToastUtils.showToast("已取消收藏")
            EventBus.getDefault().post(ClearEvent())
        } else {
            ToastUtils.showToast("操作失败")
        }
    }

    override fun onClick(v: View?) {
        if (v == pointBackIv) {
            goBack()
        } else if (v == userAvatarIv) {
            AccountHelper.requireLogin("打点详情", object : AuthUserListenerAdapter() {
                override fun onLogin(authUser: AuthUser) {
                    bindUserInfo()
                }
            })
        } else if (v == pointAddPicLl) {
            pointEditor.startMakePointActivity(point, 0)
        } else if (v == pointFunctionIv) {
            showMoreMenu(pointFunctionIv)
        } else if (v == pointStartLl) {
            // An existing like is toggled off. For an unliked point, refreshLikeStatus runs only
            // when AccountHelper.requireLogin returns false.
            if (presenter.isLiked()) {
                presenter.toggleLike()
            } else if (!AccountHelper.requireLogin("打点详情页")) {
                presenter.refreshLikeStatus()
            }
        } else if (v == pointEditLl) {
            // Editing is blocked while an upload is queued under the same TaskIds.pointId key that
            // PointSaveCallback uses.
            if (TaskManager.getInstance().containsTask(TaskIds.pointId(point))) {
                ToastUtils.showToast("该打点正在上传中，不能编辑")
            } else {
                pointEditor.startMakePointActivity(point, 0)
            }
        } else if (v == pointShowLl ||
            v == pointAddressTv
        ) {
            PageNavigator.openMapDisplay(point)
        } else if (v == mapGuideLl) {
            // The location uses the address label's current text, which may still be the loading
            // or failure text.
            val vygLocation = VygLocation().apply {
                lat = point.lat
                lng = point.lng
                address = pointAddressTv.text.toString()
            }
            launch(activity!!, vygLocation)
        }
    }

    fun onEventMainThread(event: CloseEvent) {
        // Only marks the flag; the reload happens on the next onResume. PointSaveCallback and this
        // fragment's own delete both post this event.
        needsRefresh = true
    }

    fun onEventMainThread(event: PointUpdatedEvent) {
        // Reloads silently, keeping the current content on screen until the new point is bound.
        loadPoint(false)
    }

    override fun onPause() {
        super.onPause()
        // Stops playback when leaving. A later reload rebuilds the player without autoplay.
        audioPlayer?.stop()
    }

    override fun onDestroy() {
        // The presenter is detached before unregistering, so no presenter callback reaches the
        // fragment after this point.
        presenter.detachView()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun getStatName(): String {
        return "打点详情页"
    }

    companion object {
        private const val KEY_POINT_ID = "key.pointId"
        private const val KEY_POINT_LOCAL_ID = "key.pointLocalId"
        private const val KEY_FROM = "key.pointFrom"

        /**
         * Both IDs and the source tag go into the arguments, which the lazy properties read back.
         */
        fun newInstance(pointId: Long, pointLocalId: Long, from: String): PointDetailFragment {
            return PointDetailFragment().apply {
                arguments = Bundle().apply {
                    putLong(KEY_POINT_ID, pointId)
                    putLong(KEY_POINT_LOCAL_ID, pointLocalId)
                    putString(KEY_FROM, from)
                }
            }
        }
    }

    /**
     * Each page is a new full-size, centre-cropped ImageView that loads the image's detail URL and
     * opens the viewer at its position when tapped.
     */
    inner class ImagePagerAdapter(val images: List<VygImage>) : PagerAdapter() {

        override fun getCount(): Int {
            // A null or empty list gives 0 pages.
            return if (CollectionUtils.isEmpty(images)) 0 else images.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // instantiateItem returns the view itself, so identity is the match.
            return view == obj
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return ImageView(container.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                scaleType = ImageView.ScaleType.CENTER_CROP
                RouteMediaHelper.loadImage(this, R.color.vyg__image_default, images[position].detail)
                container.addView(this)
                setOnClickListener {
                    ImageViewerLauncher.showVygImages(position, images, true)
                }
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Removes the view that instantiateItem added for this page.
            container.removeView(obj as View)
        }
    }

}
