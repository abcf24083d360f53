/*
 * Builds a shareable card for an occupied place and posts or saves it as an image. The header is
 * filled from the serialized route, user and place arguments, and up to five play tips are added.
 * A satellite map sits behind the card. On load and on retry, the route is handed to
 * OccupyShareHelper. The public showShareImage receives a route, track and endpoint labels, then
 * either draws them with a dimming mask or shows an empty or network error state. Tapping a share
 * item screenshots the map, renders the card layout into a bitmap, and passes it to handleShare,
 * which saves it, opens the moment publisher, or sends it through ShareManager.
 */
package cn.callalin.android.voyager.lib.business.place.occupyshare

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.callalin.android.core.utils.BitmapUtil
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.share.callalin_share_sdk.resource.ResourceFactory
import cn.callalin.android.share.refactor.ShareChannel
import cn.callalin.android.share.refactor.ShareManager
import cn.callalin.android.share.refactor.ShareType
import cn.callalin.android.share.refactor.listener.DefaultShareListener
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment
import cn.callalin.android.voyager.lib.business.map.controller.TileOverlayController
import cn.callalin.android.voyager.lib.business.map.listener.MapLayerType
import cn.callalin.android.voyager.lib.business.moment.publish.PublishMomentFragment
import cn.callalin.android.voyager.lib.business.place.detail.PlaceDetailModel
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel
import cn.callalin.android.voyager.lib.business.route.share.image.view.RouteOverlay
import cn.callalin.android.voyager.lib.business.route.share.image.view.RouteShareImageView
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.framework.route.VoyagerDirs
import cn.callalin.android.voyager.lib.util.BitmapProcessor
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.FileUtils
import cn.callalin.android.voyager.lib.util.ToastUtils
import com.amap.api.maps.AMap
import kotlinx.android.synthetic.main.vyg__common_custom_toolbar.*
import kotlinx.android.synthetic.main.vyg__occupy_share_fragment.*
import kotlinx.android.synthetic.main.vyg__route_image_share_item.view.*
import java.io.File

/**
 * The fragment owns the map view's lifecycle: it calls onCreate in initView and onDestroy in
 * onDestroyView. It also owns the share row, whose item indices double as action codes.
 */
class OccupyShareFragment : BaseLayoutFragment() {

    /**
     * These action codes match the indices of the items built in initShareList, from save at 0 to
     * Sina at 6. Reordering that list without changing these values would send a tap to the wrong
     * action.
     */
    private var saveAction = 0
    private val circleAction = 1
    private val momentAction = 2
    private val wechatAction = 3
    private val qqAction = 4
    private val qqZoneAction = 5
    private val sinaAction = 6
    /**
     * The helper is created with this fragment at construction time. It is only given the route
     * later, in loadContent or in a retry handler.
     */
    private val occupyShareHelper = OccupyShareHelper(this)

    /**
     * Each `as?` cast yields null when an argument is missing or has another type. checkArguments
     * then rejects the arguments.
     */
    private val route by lazy { arguments?.getSerializable("KEY_OCCUPY_SHARE_ROUTE") as? VygRoute }
    private val user by lazy { arguments?.getSerializable("KEY_OCCUPY_SHARE_USER") as? VygUserInfo }
    private val place by lazy { arguments?.getSerializable("KEY_OCCUPY_SHARE_PLACE") as? PlaceDetailModel }
    /**
     * The value falls back to 0 when there are no arguments. initHeader treats 0 or less as "no
     * occupy time" and shows a placeholder.
     */
    private val occupyTime by lazy { arguments?.getLong("KEY_OCCUPY_TIME") ?: 0L }

    override fun getHeaderLayoutId(): Int = R.layout.vyg__common_custom_toolbar

    override fun getContentLayoutId(): Int = R.layout.vyg__occupy_share_fragment

    /**
     * The route, user and place are read from the arguments. The non-null assertions on route in
     * loadContent and the retry handlers depend on this check.
     */
    override fun checkArguments(): Boolean {
        return route != null && user != null && place != null
    }

    override fun initView(view: View?) {
        initToolbar()
        initHeader()
        initTips()
        initShareList()

        // The map view's onCreate must run before its map is touched here. The matching onDestroy
        // is in onDestroyView.
        textureMapView.onCreate(null)
        textureMapView.map?.apply {
            showMapText(false)
            mapType = AMap.MAP_TYPE_SATELLITE
            uiSettings.setLogoBottomMargin(-50)
            uiSettings.isZoomControlsEnabled = false
            uiSettings.isScaleControlsEnabled = false
        }
        // The tile controller wraps the same map and is set up right after the map, with the layer
        // type and language values passed as given.
        TileOverlayController(textureMapView.map).apply {
            setLayerType(MapLayerType.GOOGLE_EARTH)
            setLanguage("s")
        }
    }

    /**
     * This passes the route with the helper's default for the second parameter, while both retry
     * paths pass false.
     */
    override fun loadContent() {
        occupyShareHelper.setRoute(route!!)
    }

    /**
     * The retry handlers show loading first. The loading state is dismissed again when
     * showShareImage runs.
     */
    override fun onErrorRetry() {
        super.onErrorRetry()
        showLoading()
        occupyShareHelper.setRoute(route!!, false)
    }

    override fun onNoDataClick() {
        super.onNoDataClick()
        showLoading()
        occupyShareHelper.setRoute(route!!, false)
    }

    private fun initToolbar() {
        common_toolbar.setTitle("分享")
        common_toolbar.setLeftIconClickListener {
            finishActivity()
        }
    }

    private fun initHeader() {
        user?.let {
            AsImage.ofBitmap(it.avatar)
                .setRadius(DisplayUtils.dpToPx(100f))
                .setPlaceholder(R.drawable.vyg__user_avatar_default)
                .into(avatarIv)
            nameTv.text = it.nickName
        }
        // An occupy time of 0 or less shows the placeholder text instead of a formatted date.
        if (occupyTime <= 0) {
            timeTv.text = "一一"
        } else {
            timeTv.text = DateUtils.formatDate(occupyTime, "yyyy.MM.dd")
        }
        route?.let {
            tvRouteName.text = it.title
            durationTv.text = it.showTime
            // Dividing by 1000 turns the raw distance into the km value shown. Fewer decimals are
            // used as it grows. For example, 5000 gives 5.0 and shows "5.00km", 2,500,000 gives
            // 2500.0 and shows "2500.0km", and 12,000,000 gives 12000.0 and shows "12000km".
            val distance = it.distance.toDouble() / 1000
            val distanceText: String = if (distance < 1000) {
                "%.2f".format(distance.toFloat())
            } else if (distance < 10000) {
                "%.1f".format(distance.toFloat())
            } else {
                "%.0f".format(distance.toFloat())
            }
            distanceTv.text = "${distanceText}km"
        }
        place?.let {
            // The first image URL is used unless it is null or blank; otherwise the place cover is
            // used. An empty image list also falls back to the cover.
            val imageUrl = if ((it.images?.firstOrNull()?.url).isNullOrBlank()) it.cover else it.images?.firstOrNull()?.url
            AsImage.ofBitmap(imageUrl)
                .into(occupyShareImg)
            tvPlaceName.text = it.title
        }
    }

    private fun initTips() {
        place?.let {
            // A null or empty play list leaves the tips layout as it is, without clearing it.
            if (CollectionUtils.isEmpty(it.playList)) return
            val horizontalPadding = DisplayUtils.dpToPx(6f)
            val verticalPadding = DisplayUtils.dpToPx(2f)
            layoutTips.removeAllViews()
            it.playList?.forEachIndexed { index, s ->
                if (index >= 5) {
                    return
                }
                layoutTips.addView(
                        TextView(context).apply {
                            text = s
                            setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                            includeFontPadding = false
                            textSize = 11f
                            setTextColor(ContextCompat.getColor(this@OccupyShareFragment.context!!, R.color.vyg__363A3E))
                            setBackgroundResource(R.drawable.vyg__place_tip_bg)
                        },
                        ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT).apply {
                            // Each tag gets a right margin equal to the 2dp vertical padding and
                            // no other margins.
                            setMargins(0, 0, verticalPadding, 0)
                        }
                )
            }
        }
    }

    private fun initShareList() {
        // The position of each item here is its action code in handleShare. Only the moments item
        // is marked hot, which shows its hot badge.
        val dataList = arrayListOf<ShareItem>().apply {
            add(ShareItem("保存", R.drawable.vyg__share_icon_save))
            add(ShareItem("越野圈", R.drawable.vyg__share_icon_circle))
            add(ShareItem("朋友圈", R.drawable.vyg__share_icon_pyq, true))
            add(ShareItem("微信好友", R.drawable.vyg__share_icon_wechat))
            add(ShareItem("QQ好友", R.drawable.vyg__share_icon_qq))
            add(ShareItem("QQ空间", R.drawable.vyg__share_icon_qzone))
            add(ShareItem("新浪微博", R.drawable.vyg__share_icon_sina))
        }
        occupyShareRv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        occupyShareRv.adapter = (ShareAdapter(dataList))
    }

    /**
     * This shows the content while keeping any error view. If any of the four inputs is null, it
     * shows the no-data state when the network is connected, or the network error state when it is
     * not. Otherwise it draws the route on the map and lays the dimming mask over the card.
     */
    fun showShareImage(route: VygRoute?, trackModel: TrackModel?, startText: String?, endText: String?) {
        dismissLoadingDialog()
        showContentKeepError()
        if (route == null || trackModel == null || startText == null || endText == null) {
            if (NetworkUtils.isNetworkConnected()) {
                showNoData()
            } else {
                showNetworkError()
            }
        } else {
            drawRoute(route, trackModel, startText, endText)
            showMask()
        }
    }

    private fun drawRoute(route: VygRoute, trackModel: TrackModel, startText: String, endText: String) {
        // These rectangle values are passed straight to RouteOverlay along with the map view and
        // the endpoint labels.
        val rect = RectF(30f, 20f, 30f, 20f)
        RouteOverlay(textureMapView, route, trackModel, null, startText, endText, rect).show()
    }

    /**
     * The mask takes its size from imgMaskBitmap's current width and height, so the view must
     * already be laid out. It is a uniform translucent black bitmap, rounded by
     * BitmapProcessor.round like the map screenshot.
     */
    private fun showMask() {
        val width = imgMaskBitmap.width
        val height = imgMaskBitmap.height
        val mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        mask.eraseColor(Color.parseColor("#66000000"))
        val processedMask = BitmapProcessor.round(mask)
        imgMaskBitmap.setImageBitmap(processedMask)
    }

    /**
     * The position selects the action by comparing it against the action codes. Positions 0 and 1
     * work offline. The third-party channels, positions 2 to 6, require a network connection.
     */
    private fun handleShare(position: Int, bitmap: Bitmap) {
        // Save and circle both write the image to a JPG named by the current time in milliseconds.
        // Circle then opens the moment publisher with that file, once saved, and the place
        // attached.
        if (position == saveAction || position == circleAction) {
            // The bitmap is written from an immutable ARGB_8888 copy, so the original is passed to
            // FileUtils.saveBitmap unchanged. A null path from the save means failure.
            val saveBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false)
            val destFile = File(VoyagerDirs.getPublicMarsRouteDir(), "${System.currentTimeMillis()}.jpg")
            val path = FileUtils.saveBitmap(saveBitmap, destFile)
            if (position == saveAction) {
                if (path != null) ToastUtils.showToast("保存成功") else ToastUtils.showToast("保存失败")
            } else if (path == null) {
                ToastUtils.showToast("保存失败")
            } else {
                val imageList = arrayListOf<String>().apply { add(destFile.absolutePath) }
                // The place's poi and a PlaceModel holding only the siteId and title are attached
                // to the moment. Both are null when there is no place.
                PublishMomentFragment.launchImagePublish(imageList, null, null, null, null, place?.poi, place?.let { placeDetail ->
                    PlaceModel().apply {
                        siteId = placeDetail.siteId
                        title = placeDetail.title
                    }
                })
            }
        } else {
            // Without a connection, nothing is shared and a toast asks the user to check the
            // network.
            if (NetworkUtils.isNetworkConnected()) {
                val params = ShareManager.Params("mars-outdoors-route-image")
                params.type = ShareType.SHARE_IMAGE
                params.resource = ResourceFactory.ofBitmap(bitmap)
                // Each position from 2 to 6 maps to one channel. Any other position leaves the
                // channel unset on the params.
                if (position == momentAction) {
                    params.channel = ShareChannel.WEIXIN_MOMENT
                } else if (position == wechatAction) {
                    params.channel = ShareChannel.WEIXIN
                } else if (position == qqAction) {
                    params.channel = ShareChannel.QQ
                } else if (position == qqZoneAction) {
                    params.channel = ShareChannel.QQ_ZONE
                } else if (position == sinaAction) {
                    params.channel = ShareChannel.SINA
                }
                // Only the error callback is overridden. It shows a poor-network toast, and other
                // outcomes use DefaultShareListener's behavior.
                ShareManager.getInstance().share(params, object : DefaultShareListener() {
                    override fun onError(params: ShareManager.Params?, e: Throwable?) {
                        ToastUtils.showToast("网络差，分享失败")
                    }
                })
            } else {
                ToastUtils.showToast("没有网络，请检查网络")
            }
        }
    }

    override fun getStatName(): String = "路线图片分享页"

    override fun onDestroyView() {
        // The safe call allows for a synthetic view that is already null. The map is destroyed
        // before the base class tears the view down.
        textureMapView?.onDestroy()
        super.onDestroyView()

    }

    /**
     * The hot flag controls whether the item's hot badge is visible.
     */
    class ShareItem(val title: String, val iconRes: Int, val hot: Boolean = false)

    /**
     * Each bound item's click builds the share image and calls handleShare with the holder's
     * current adapter position.
     */
    inner class ShareAdapter(private val dataList: List<ShareItem>) : RecyclerView.Adapter<ShareViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareViewHolder {
            return ShareViewHolder(LayoutInflater.from(context).inflate(R.layout.vyg__route_image_share_item, parent, false))
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun onBindViewHolder(holder: ShareViewHolder, position: Int) {
            val shareItem = dataList[position]
            if (shareItem.hot) {
                holder.itemView.hotIconIv.visibility = View.VISIBLE
            } else {
                holder.itemView.hotIconIv.visibility = View.GONE
            }
            AsImage.ofBitmap(shareItem.iconRes)
                .into(holder.itemView.shareResIv)
            holder.itemView.shareTitleTv.text = shareItem.title

            // The map is made visible so the screenshot can capture it, and it is hidden again
            // once the two-argument callback delivers the bitmap.
            holder.itemView.setOnClickListener {
                textureMapView.visibility = View.VISIBLE
                // All screenshot handling is in the two-argument callback, and the single-argument
                // overload does nothing. The status argument is not checked.
                textureMapView.map.getMapScreenShot(object : AMap.OnMapScreenShotListener {
                    override fun onMapScreenShot(bitmap: Bitmap?) {

                    }

                    override fun onMapScreenShot(bitmap: Bitmap, status: Int) {
                        textureMapView.visibility = View.GONE
                        val processedMask = BitmapProcessor.round(bitmap)
                        imgMapBitmap.setImageBitmap(processedMask)

                        // The rounded map screenshot is set into imgMapBitmap first. That way,
                        // rendering placeOccupyShareLayout to a bitmap includes the map picture.
                        val routeLayout = BitmapProcessor.viewToBitmap(placeOccupyShareLayout)
                        // The two boolean flags are false only for the circle item and true for
                        // every other item.
                        val imageView = RouteShareImageView(context, routeLayout, null,
                                position != circleAction, position != circleAction)
                        val processedBitmap = BitmapProcessor.measureViewToBitmap(imageView)
                        if (processedBitmap == null) {
                            ToastUtils.showToast("生成图片失败")
                            return
                        }
                        // A null result from measureViewToBitmap is handled above with a failure
                        // toast, so handleShare only ever gets a real bitmap.
                        handleShare(holder.adapterPosition, processedBitmap)
                    }
                })
            }
        }
    }

    class ShareViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
