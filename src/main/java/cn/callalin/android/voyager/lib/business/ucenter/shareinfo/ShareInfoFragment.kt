/*
 * Shows the user's visited provinces as filled map polygons under a header that fades in as the
 * app bar collapses, plus a flow for sharing a poster. initView wires the views, the app bar
 * listener, the map presenter and a view model scoped to the activity. loadData fetches the share
 * info inside CallalinConfig.executeTask, turns each province code into boundary polygons through
 * AMap district search, and passes both to bindShareInfo through runIfAlive. Sharing takes a map
 * screenshot and a bitmap of shareCardView, stores both in the view model, then adds or refreshes
 * a nested ShareInfoFragment2.
 */
package cn.callalin.android.voyager.lib.business.ucenter.shareinfo

import android.arch.lifecycle.ViewModelProviders
import android.graphics.Bitmap
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.DeviceUtils
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.MapBaseFragment
import cn.callalin.android.voyager.lib.util.BitmapProcessor
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.StatusBarHelper

import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.services.core.AMapException
import com.amap.api.services.district.DistrictSearch
import com.amap.api.services.district.DistrictSearchQuery

import kotlinx.android.synthetic.main.vyg__common_custom_toolbar.*
import kotlinx.android.synthetic.main.vyg__share_info_fragment.*

class ShareInfoFragment : MapBaseFragment() {

    private lateinit var presenter: ShareInfoMapPresenter

    // The header stays clear for the first 80dp of scroll, then turns opaque over the next 100dp.
    private val fadeRange: Int = DisplayUtils.dpToPx(100f)
    private val fadeStart: Int = DisplayUtils.dpToPx(80f)
    // Kept so onBackPressed can restore the header look for the current scroll position after
    // leaving share mode.
    private var scrollOffset: Int = 0

    private lateinit var viewModel: ShareInfoViewModel
    // Falls back to an empty string when the argument is missing; empty means the user's own page,
    // non-empty means another user's page.
    private val userId by lazy {
        arguments?.getString("key.profileUserId") ?: ""
    }

    override fun getContentLayoutId(): Int = R.layout.vyg__share_info_fragment

    override fun getHeaderLayoutId(): Int = R.layout.vyg__common_custom_toolbar

    override fun initView(view: View?) {
        super.initView(view)
        setupViews()
        setupAppBarListener()
        presenter = ShareInfoMapPresenter(mapController)
        // Scoped to the hosting activity, so other fragments in that activity get the same
        // instance and its bitmaps.
        viewModel = ViewModelProviders.of(activity!!).get(ShareInfoViewModel::class.java)
    }

    override fun applyCachedLayer() {
        // do nothing
    }

    override fun loadData() {
        loadShareInfo()
    }

    private fun setupViews() {
        val title: String

        // Another user's page has no share button.
        if (StringUtils.isNotEmpty(userId)) {
            shareTv.visibility = View.GONE
            title = "TA的足迹"
        } else {
            shareTv.visibility = View.VISIBLE
            shareTv.setOnClickListener {
                startShareCapture()
            }
            title = "我的足迹"
        }

        common_toolbar.titleView.text = title
        common_toolbar.setLeftIconClickListener { goBack() }
        backIv.setOnClickListener { goBack() }

        // Pushes the toolbar below the status bar; titleLl grows by the status bar height and pads
        // its content down by the same amount.
        val statusBarHeight = DeviceUtils.getStatusBarHeight()
        val topParams = common_toolbar.layoutParams as ViewGroup.MarginLayoutParams
        topParams.topMargin = statusBarHeight
        titleLl.layoutParams.height = DisplayUtils.dpToPx(48f) + statusBarHeight
        titleLl.setPadding(0, statusBarHeight, 0, 0)
        titleTv.text = title
    }

    private fun setupAppBarListener() {
        barLayout.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (isDestroyedOrDetached()) {
                return@addOnOffsetChangedListener
            }
            updateToolbarAlpha(verticalOffset)
        }
    }

    private fun updateToolbarAlpha(verticalOffset: Int) {
        scrollOffset = Math.abs(verticalOffset)
        // At density 1 and an offset of 130px, (130 - 80) * 255 / 100 gives 127 with integer
        // division; offsets under 80 go negative and offsets over 180 pass 255, so both ends are
        // clamped below.
        var scrim = (scrollOffset - fadeStart) * 0xFF / fadeRange
        if (scrim > 255) {
            scrim = 255
        }
        if (scrim < 0) {
            scrim = 0
        }
        titleLl.setBackgroundColor(Color.argb(scrim, 0xFF, 0xFF, 0xFF))
        // Above 200 the header is mostly white, so the dark back icon, dark title and white status
        // bar replace the white ones.
        if (scrim > 200) {
            backIv.setImageResource(R.drawable.vyg__icon_back)
            titleTv.setTextColor(ContextCompat.getColor(context!!, R.color.vyg__363A3E))
            StatusBarHelper.setStatusBarWhite(activity)
        } else {
            backIv.setImageResource(R.drawable.vyg__icon_back_white)
            titleTv.setTextColor(ContextCompat.getColor(context!!, R.color.vyg__white))
            StatusBarHelper.setStatusBarGrey(activity)
        }
    }

    private fun loadShareInfo() {
        showLoading()
        common_toolbar.visibility = View.VISIBLE
        StatusBarHelper.setStatusBarWhite(activity)
        // The block makes blocking network calls: the share info request and one synchronous
        // searchDistrict per province.
        CallalinConfig.executeTask {
            var shareInfoModel: ShareInfoModel? = null
            // Any failure leaves shareInfoModel null, which bindShareInfo reports as no network or
            // as an error.
            try {
                shareInfoModel = if (StringUtils.isNotEmpty(userId))
                    ShareInfoApi().getVisitShareInfo(userId) else
                    ShareInfoApi().getShareInfo()
            } catch (e: Exception) {
            }
            val polygonList: MutableList<PolygonModel> = mutableListOf()
            if (shareInfoModel?.zones?.provinces != null) {
                // A failed or empty search for one province skips only that province; the others
                // still get polygons.
                shareInfoModel.zones?.provinces?.forEach { provinces ->
                    val district = DistrictSearch(CallalinConfig.getContext())
                    val query = DistrictSearchQuery()
                    query.isShowBoundary = true
                    query.keywords = provinces.code
                    district.query = query
                    try {
                        val result = district.searchDistrict()
                        if (result == null ||
                                CollectionUtils.isEmpty(result.district)
                                || (result.aMapException != null && result.aMapException.errorCode != AMapException.CODE_AMAP_SUCCESS)) {
                            return@forEach
                        }
                        // Only the first matched district is drawn.
                        val item = result.district.first()

                        // Each boundary string is one ring of points separated by ';', each point
                        // written as "longitude,latitude", so parts[1] is the latitude; a point
                        // that fails to parse is dropped and the ring keeps the rest.
                        item.districtBoundary()?.let { districtBoundary ->
                            districtBoundary.forEach { stringList ->
                                val polygonOptions = PolygonOptions()
                                polygonOptions.strokeWidth(DisplayUtils.dpToPx(0.5f).toFloat())
                                polygonOptions.strokeColor(Color.parseColor("#ffffff"))
                                polygonOptions.fillColor(presenter.getFillColor())
                                stringList.split(";").forEach { position ->
                                    val parts = position.split(",")
                                    try {
                                        val latitude = java.lang.Double.parseDouble(parts[1])
                                        val longitude = java.lang.Double.parseDouble(parts[0])
                                        polygonOptions.add(LatLng(latitude, longitude))
                                    } catch (e: Exception) {
                                        // continue
                                    }
                                }
                                // Every ring of a province gets the same district centre.
                                val centerPoint = LatLng(item.center.latitude, item.center.longitude)
                                polygonList.add(PolygonModel(polygonOptions, provinces, centerPoint))
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        LogUtils.e("ShareInfoFragment", e.toString())
                    }
                }
            }
            runIfAlive {
                bindShareInfo(shareInfoModel, polygonList)
            }
        }
    }

    private fun bindShareInfo(shareInfoModel: ShareInfoModel?, polygonList: List<PolygonModel>) {
        showContent()
        // The offline check applies only when nothing was loaded; a loaded model is bound even
        // with an empty polygon list.
        if (!NetworkUtils.isNetworkConnected() && shareInfoModel == null) {
            showNoNetwork()
            return
        }

        if (shareInfoModel == null) {
            showNetworkError()
            return
        }

        // Missing zones count as 0 places.
        val total = shareInfoModel.zones?.getTotal() ?: 0

        // Once data shows, the plain toolbar hides and the fading titleLl header takes over.
        common_toolbar.visibility = View.GONE
        shareCardView.setData(shareInfoModel)
        cityCountTv.text = total.toString()
        presenter.addPolygons(polygonList)
        viewModel.setProgress(total)
    }

    private fun startShareCapture() {
        dismissLoadingDialog()
        // The selection is cleared first, and the screenshot request runs 300 ms later through
        // runIfAliveDelayed.
        presenter.clearSelection()
        runIfAliveDelayed({
            mapController.aMap.getMapScreenShot(object : AMap.OnMapScreenShotListener {
                // Left empty; all the work happens in the overload that also receives the status
                // code.
                override fun onMapScreenShot(bitmap: Bitmap?) {}

                override fun onMapScreenShot(bitmap: Bitmap?, i: Int) {
                    val qrBitmap = BitmapProcessor.viewToBitmap(shareCardView)

                    viewModel.setPosterBitmap(bitmap)
                    viewModel.setQrBitmap(qrBitmap)

                    // Share mode forces a transparent header with white icons whatever the scroll
                    // position.
                    shareFragment.visibility = View.VISIBLE
                    shareTv.visibility = View.GONE
                    titleTv.text = "分享你的里程"

                    titleLl.setBackgroundColor(Color.argb(0, 0xFF, 0xFF, 0xFF))
                    backIv.setImageResource(R.drawable.vyg__icon_back_white)
                    titleTv.setTextColor(ContextCompat.getColor(context!!, R.color.vyg__white))
                    StatusBarHelper.setStatusBarGrey(activity)

                    dismissLoadingDialog()

                    // Only the first capture adds ShareInfoFragment2. Later captures just refresh
                    // it after the new bitmaps are stored in the view model.
                    if (resultFragment == null) {
                        resultFragment = ShareInfoFragment2()
                        fragmentManager?.beginTransaction()?.replace(R.id.shareFragment, resultFragment!!)?.commit()
                    } else {
                        resultFragment?.loadContent()
                    }
                }
            })
        }, 300)
    }

    // Null until the first capture, then kept so later captures refresh the same fragment.
    private var resultFragment: ShareInfoFragment2? = null

    override fun onBackPressed(): Boolean {
        // The title text marks share mode: leaving it restores the own-page title and reapplies
        // the fade for the saved scroll offset. Both paths return true, so the back press is
        // always consumed here.
        if (titleTv.text == "分享你的里程") {
            shareFragment.visibility = View.GONE
            shareTv.visibility = View.VISIBLE
            titleTv.text = "我的足迹"
            updateToolbarAlpha(scrollOffset)
        } else {
            finishActivity()
        }

        return true
    }

    // Both retry paths rerun the whole load, loading indicator included.
    override fun onNetworkRetry() {
        loadShareInfo()
    }

    override fun onErrorRetry() {
        loadShareInfo()
    }

    override fun getStatName(): String = "我的足迹"

}
