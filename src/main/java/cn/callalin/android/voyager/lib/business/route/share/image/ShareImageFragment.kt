/*
 * Builds a shareable route image: route and site details are bound to the layout, the route is
 * drawn on the map and a QR code is made on a background task, then a map screenshot is taken and
 * the whole layout is rendered into one bitmap shown in shareIv. Save, publish and share all read
 * that bitmap back from shareIv's drawable, so they only work after a capture has succeeded.
 * dataRepository is set in onCreate and the map presenter in initView, and loading reads both.
 * retryCount is shared by resetAndLoad, which zeroes it, and the screenshot callback, which raises
 * it.
 */
package cn.callalin.android.voyager.lib.business.route.share.image

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.share.callalin_share_sdk.resource.ResourceFactory
import cn.callalin.android.share.refactor.ShareType
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.LazyLoadFragment
import cn.callalin.android.voyager.lib.business.moment.publish.PublishMomentFragment
import cn.callalin.android.voyager.lib.business.route.share.RouteShareDataRepository
import cn.callalin.android.voyager.lib.business.route.share.RouteShareFragment
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.VoyagerDirs
import cn.callalin.android.voyager.lib.framework.route.setFormattedText
import cn.callalin.android.voyager.lib.framework.share.dialog.ShareData2
import cn.callalin.android.voyager.lib.framework.share.dialog.ShareDialog
import cn.callalin.android.voyager.lib.framework.widget.ObservableScrollView
import cn.callalin.android.voyager.lib.framework.widget.OnScrollChangedListener
import cn.callalin.android.voyager.lib.util.BitmapProcessor
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.FileUtils
import cn.callalin.android.voyager.lib.util.QrCodeUtils
import cn.callalin.android.voyager.lib.util.ToastUtils
import com.amap.api.maps.AMap
import kotlinx.android.synthetic.main.vyg__route_image_share_fragment.*
import java.io.File

class ShareImageFragment : LazyLoadFragment(), RouteShareFragment.ShareAction {

    /**
     * Screenshot retries for the current load; after 3 retries a capture is accepted whatever its
     * flag.
     */
    private var retryCount: Int = 0
    /**
     * Set in onCreate by casting the host activity; a host that does not implement
     * RouteShareDataRepository throws ClassCastException there.
     */
    private lateinit var dataRepository: RouteShareDataRepository
    /**
     * Created in initView; while it is null, drawRoute is skipped.
     */
    private var renderer: RouteImageMapPresenter? = null
    /**
     * The initial loadingTv text, kept so showLoading can restore it after a failure has replaced
     * it.
     */
    private var loadingText: CharSequence? = null

    fun isAutoLoad() = true


    override fun getContentLayoutId() = R.layout.vyg__route_image_share_fragment


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataRepository = activity as RouteShareDataRepository
    }

    override fun initView(view: View?) {
        // Passes no saved state, so map state is not restored; the matching pause, resume and
        // destroy calls are forwarded below.
        textureMapView?.onCreate(null)
        renderer = RouteImageMapPresenter(textureMapView)
        loadingText = loadingTv?.text

        // Only works after a failure, because showLoading makes the view unclickable and the
        // failure branch makes it clickable again.
        loadingView.setOnClickListener { resetAndLoad() }

        shareScrollView.setScrollListener(object : OnScrollChangedListener {
            override fun onScrollChanged(scrollView: ObservableScrollView, x: Int, y: Int, oldX: Int, oldY: Int) {
                // Hides the tip once the scroll passes 50dp; nothing makes it visible again.
                if (scrollTipTv.visibility == View.VISIBLE && scrollView.scrollY > DisplayUtils.dpToPx(50f)) {
                    scrollTipTv.visibility = View.GONE
                }
            }
        })

        savePicTv.setOnClickListener {
            // Each tap writes a new file; a null path means the failure toast was already shown.
            val path = saveShareImage()
            if (path != null) {
                ToastUtils.showToast("保存成功")
            }
        }

        shareCircleTv.setOnClickListener {
            val path = saveShareImage()
            if (path != null) {
                val list = arrayListOf(path)
                PublishMomentFragment.launcher.launchImagePublish(list, dataRepository.route)
            }
        }

    }

    /**
     * Returns null when shareIv holds no BitmapDrawable, as before a capture has finished, or when
     * FileUtils returns no path.
     */
    private fun saveShareImage(): String? {
        var savePath: String? = null
        val vd = shareIv.drawable
        val bitmap = (vd as? BitmapDrawable)?.bitmap
        if (bitmap == null) {
            ToastUtils.showToast("图片生成失败")
        } else {
            // Writes an immutable ARGB_8888 copy, so the bitmap shown in shareIv is not what gets
            // saved.
            val temp = bitmap.copy(Bitmap.Config.ARGB_8888, false)
            // A millisecond timestamp name makes repeated saves create separate files.
            val file = File(VoyagerDirs.getPublicMarsRouteDir(), "${System.currentTimeMillis()}.jpg")
            savePath = FileUtils.saveBitmap(temp, file)
            if (savePath == null) {
                ToastUtils.showToast("图片生成失败")
            }
        }
        return savePath
    }

    override fun loadContent() {
        resetAndLoad()
    }

    /**
     * Shared entry for the first load, taps and retries; zeroing retryCount gives each attempt a
     * fresh budget of 3.
     */
    private fun resetAndLoad() {
        this.retryCount = 0
        showLoading()
        renderShareContent()
    }

    override fun showLoading() {
        // Turning off clicks stops taps during a load from starting a second render.
        loadingView.isClickable = false
        loadingView?.visibility = View.VISIBLE
        loadingBar?.visibility = View.VISIBLE
        loadingText?.let { loadingTv?.text = it }
        contentLayoutView?.visibility = View.VISIBLE
        errorView?.visibility = View.GONE
        loadingContainer?.visibility = View.GONE
    }

    /**
     * Hides only the loading overlay and error view and leaves the content shown.
     */
    override fun showContentKeepError() {
        loadingView?.visibility = View.GONE
        contentLayoutView?.visibility = View.VISIBLE
        errorView?.visibility = View.GONE
        loadingContainer?.visibility = View.GONE
    }

    override fun onNoDataClick() {
        resetAndLoad()
    }

    override fun onErrorRetry() {
        resetAndLoad()
    }


    @SuppressLint("SetTextI18n")
    private fun renderShareContent() {
        val route = dataRepository.route
        val track = dataRepository.track


        bindRouteInfo(route)

        bindSiteInfo(route)

        //qrcode创建
        val icon = BitmapFactory.decodeResource(resources, R.drawable.callalin__ic_launcher)

        // Route drawing and QR creation run in the background, and views are touched only inside
        // runIfAlive.
        CallalinConfig.executeTask {
            renderer?.drawRoute(route, track)

            val url = "https://routes.example/routeDetail?rid=${route.rid}"

            // An 80dp black-on-white QR code that encodes the route-detail address with this
            // route's rid.
            val qrCodeBitmap = QrCodeUtils.createRectQrBitmap(content = url,
                size = DisplayUtils.dpToPx(80f),
                fgColor = 0xFF000000.toInt(),
                bgColor = 0xFFFFFFFF.toInt(),
                logoBitmap = icon)


            // The map screenshot starts only after both QR views are set, so the rendered layout
            // includes them.
            runIfAlive(Runnable {
                logoIv.setImageBitmap(qrCodeBitmap)
                qrCodeIv.setImageBitmap(qrCodeBitmap)
                captureMapScreenshot()
            })
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindRouteInfo(route: VygRoute) {

        val user = route.user
        if (user != null) {
            AsImage.ofBitmap(user.avatar)
                .setRadius(DisplayUtils.dpToPx(100f))
                .setPlaceholder(R.drawable.vyg__user_avatar_default)
                .into(avatarIv)
            nickTv.text = user.nickName
        }

        // Both times give a range, one time gives a single date and neither gives empty text; for
        // example, a start time with an end time of 0 shows only the start date.
        if (route.startTime > 0 && route.endTime > 0) {
            timeTv.text = "出发时间:${DateUtils.formatDate(route.startTime, "yyyy.MM.dd")}—${DateUtils.formatDate(route.endTime, "yyyy.MM.dd")}"
        } else if (route.startTime > 0) {
            timeTv.text = "出发时间:${DateUtils.formatDate(route.startTime, "yyyy.MM.dd")}"
        } else if (route.endTime > 0) {
            timeTv.text = "出发时间:${DateUtils.formatDate(route.endTime, "yyyy.MM.dd")}"
        } else {
            timeTv.text = ""
        }

        titleTv.text = route.title
        // Divided by 1000 before formatting, so 12345 shows as "12.3km".
        distanceDataTv.setFormattedText(route.distance / 1000.0, "%.1fkm", 13f)
        // Rounded to a whole number, so 1234.6 shows as "1235m".
        altDataTv.setFormattedText(route.maxAlt, "%.0fm", 13f)
    }

    @SuppressLint("SetTextI18n")
    private fun bindSiteInfo(route: VygRoute) {
        // A null group or an empty site list shows the placeholder block instead.
        if (CollectionUtils.isEmpty(route.siteGroup?.allSites)) {
            noPlaceRoot.visibility = View.VISIBLE
            placeRoot.visibility = View.GONE
        } else {
            noPlaceRoot.visibility = View.GONE
            placeRoot.visibility = View.VISIBLE

            // Counts of day entries, sites and cities; each missing value counts as 0.
            descTv.text = "${route.siteGroup?.itemList?.size ?: 0}天.${route.siteGroup?.allSites?.size ?: 0}个场地.${route.siteGroup?.cityCount ?: 0}个地区"

            // The first entry of itemList fills the first block.
            val totalDay = route.siteGroup?.itemList?.firstOrNull()

            if (totalDay != null) {
                firstCityTv.text = totalDay.cityNames

                var placeStr = ""
                // Joins site titles with '-' and drops the trailing dash, so sites A and B become
                // "A-B".
                totalDay.sites?.forEach { placeStr += "${it.title}-" }
                if (placeStr.isNotEmpty()) {
                    placeStr = placeStr.substring(0, placeStr.length - 1)
                }
                firstPlaceTv.text = placeStr
            }

            // With more than one entry, the last one fills the second block and is labelled with
            // the total count, so 4 entries show day 4.
            if (route.siteGroup?.itemList?.size ?: 0 > 1) {
                secondCl.visibility = View.VISIBLE
                // A size above 1 means lastOrNull returns an entry here.
                val secondDay = route.siteGroup?.itemList?.lastOrNull()!!
                secondCityTv.text = secondDay.cityNames

                var placeStr = ""
                secondDay.sites?.forEach { placeStr += "${it.title}-" }
                if (placeStr.isNotEmpty()) {
                    placeStr = placeStr.substring(0, placeStr.length - 1)
                }
                secondPlaceTv.text = placeStr
                secondDayTv.text = "第${route.siteGroup?.itemList?.size}天"

            } else {
                secondCl.visibility = View.GONE
            }
        }
    }


    private fun captureMapScreenshot() {
        textureMapView.map.getMapScreenShot(object : AMap.OnMapScreenShotListener {
            // Only the overload with a flag carries the handling.
            override fun onMapScreenShot(b: Bitmap?) {}

            // 截图标识不为1时重试，最多3次
            override fun onMapScreenShot(b: Bitmap?, flag: Int) {
                // Flag 1 accepts the shot, and so does a retryCount of 3 or more; otherwise the
                // shot is retried.
                if (flag == 1 || retryCount >= 3) {
                    if (b != null) {
                        mapScreenIv.setImageBitmap(b)

                        // Renders the whole layout, with the map shot inside it, into the single
                        // image used for sharing.
                        val bitmap = BitmapProcessor.viewToBitmap(viewRoot)

                        if (bitmap != null) {
                            // Hides the source layout so only the rendered image is shown.
                            viewRoot.visibility = View.GONE
                            shareIv.setScale(bitmap.width.toFloat(), bitmap.height.toFloat())
                            shareIv.setImageBitmap(bitmap)
                            showContentKeepError()
                            return
                        }
                    }
                    // Reached when no map bitmap or no rendered bitmap came back; the loading view
                    // then acts as a retry button.
                    ToastUtils.showToast("图片生成失败")
                    loadingView.isClickable = true

                    loadingView.visibility = View.VISIBLE

                    loadingBar.visibility = View.GONE

                    loadingTv.text = "加载失败"
                } else {
                    retryCount++
                    runIfAliveDelayed(Runnable {
                        captureMapScreenshot()
                    }, 100)
                }
            }
        })
    }


    override fun share() {
        val vd = shareIv.drawable
        // Uses the same bitmap as saving, without copying it.
        val bitmap = (vd as? BitmapDrawable)?.bitmap

        if (bitmap == null) {
            ToastUtils.showToast("图片生成失败")
            return
        }

        // The share payload is marked as an image share of this bitmap.
        val data = ShareData2("mars-outdoors-route-image")
        data.image = ResourceFactory.ofBitmap(bitmap)
        data.shareType = ShareType.SHARE_IMAGE
        ShareDialog(data, CallalinConfig.getCurrentActivity()).show()
    }

    //Map

    override fun onPause() {
        super.onPause()
        textureMapView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        textureMapView?.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with the map view's onCreate in initView.
        textureMapView?.onDestroy()
    }


    override fun getStatName() = "路线图片分享页"
}
