/*
 * Lets the user compose and save a moment, which is a post with either images or one video, plus
 * optional text, shooting location, place, linked route and topic. The companion launchers pack
 * the chosen media and options into a Bundle, and checkArguments copies them into fields. initView
 * and loadContent then render those fields and wire the clicks. Chooser screens report back
 * through ActivityResultHelper callbacks, which replace a field and call the matching refresh
 * method. Background tasks (cover loading, LocationLoader, saveMoment) read and write the same
 * fields, then post UI work through runIfAlive. Submitting builds a Moment, saves it with
 * VygMomentDao, passes the id to MomentPublisher, posts ExitEvent and finishes the activity.
 */
package cn.callalin.android.voyager.lib.business.moment.publish

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.ExifInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.account.data.AuthUser
import cn.callalin.android.core.result.ActivityResultCallback
import cn.callalin.android.core.result.ActivityResultHelper
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment
import cn.callalin.android.voyager.lib.business.album.config.AlbumBundleFactory
import cn.callalin.android.voyager.lib.business.album.content.AlbumContentFragment
import cn.callalin.android.voyager.lib.business.album.viewmodel.RichVideoViewModel
import cn.callalin.android.voyager.lib.business.place.ChoosePlaceFragment
import cn.callalin.android.voyager.lib.business.chooseroute.ChooseRouteFragment
import cn.callalin.android.voyager.lib.business.circle.multiImg.MultiImgTypeResolver
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedImage
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedVideo
import cn.callalin.android.voyager.lib.business.moment.model.Moment
import cn.callalin.android.voyager.lib.business.moment.publish.callback.MomentPublisher
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel
import cn.callalin.android.voyager.lib.business.route.RouteMediaHelper
import cn.callalin.android.voyager.lib.business.search.PoiSearchHelper
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress
import cn.callalin.android.voyager.lib.business.topic.list.TopicListFragment
import cn.callalin.android.voyager.lib.business.topic.list.item.TopicItem
import cn.callalin.android.voyager.lib.business.video.material.MediaDataUtils
import cn.callalin.android.voyager.lib.framework.db.dao.VygMomentDao
import cn.callalin.android.voyager.lib.framework.dialog.ListDialog
import cn.callalin.android.voyager.lib.framework.event.ExitEvent
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.login.AuthUserListenerAdapter
import cn.callalin.android.voyager.lib.framework.media.video.play.VideoSimplePlayerActivity
import cn.callalin.android.voyager.lib.framework.model.VygLatLng
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.framework.route.DoubleClickListener
import cn.callalin.android.voyager.lib.framework.widget.ScaleImageView
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.FormatUtils
import cn.callalin.android.voyager.lib.util.ToastUtils
import de.greenrobot.event.EventBus
import java.io.File

class PublishMomentFragment : BaseLayoutFragment() {

    /**
     * Has two entry points. The image launcher can deliver a result to a parent fragment, while
     * the video launcher always starts the page without a request code.
     */
    companion object launcher {

        /**
         * Forwards all seven arguments by position to launchImagePublish, so callers of this
         * overload must pass every argument, including nulls.
         */
        fun launch(picList: ArrayList<String>, link: VygRoute?, parent: SafeFragment?, requestCode: Int?, topic: TopicItem?, poi: PoiAddress?, place: PlaceModel?) =
            launchImagePublish(picList, link, parent, requestCode, topic, poi, place)

        /**
         * Optional values are put into the bundle only when non-null, so checkArguments reads
         * absent keys back as null. A result is requested only when both parent and requestCode
         * are given. For example, a parent with a null requestCode falls through to a plain
         * launch.
         */
        fun launchImagePublish(picList: ArrayList<String>, link: VygRoute? = null, parent: SafeFragment? = null,
                               requestCode: Int? = null, topic: TopicItem? = null, poi: PoiAddress? = null, place: PlaceModel? = null) {
            val bundle = Bundle()
            bundle.putStringArrayList("KEY_PIC_LIST", picList)
            // checkArguments reads this flag to choose image mode. It also defaults to true when
            // the flag is missing.
            bundle.putBoolean("KEY_PUBLISH_TYPE_IMAGE", true)
            if (poi != null) bundle.putSerializable("KEY_POI", poi)
            if (link != null) bundle.putSerializable("KEY_LINK_ROUTE", link)
            if (topic != null) bundle.putSerializable("KEY_TOPIC", topic)
            if (place != null) bundle.putSerializable("KEY_LINK_PLACE", place)
            val pageParam = FragmentContainerActivity.PageParam()
            pageParam.fragmentClass(PublishMomentFragment::class.java.name)
            pageParam.stateName("发表动态")
            pageParam.extras(bundle)
            if (requestCode != null && parent != null) {
                FragmentContainerActivity.launchFromFragment(parent, pageParam, requestCode)
            } else {
                FragmentContainerActivity.launch(pageParam)
            }
        }

        /**
         * Sets no KEY_PIC_LIST and no place, so a video launch starts with a null picList and a
         * null place.
         */
        fun launchVideoPublish(video: RichVideoViewModel, link: VygRoute? = null, topic: TopicItem? = null, poi: PoiAddress? = null) {
            val bundle = Bundle()
            bundle.putSerializable("KEY_VIDEO", video)
            // false makes initView go straight to showVideoMode, which reads the video stored just
            // above.
            bundle.putBoolean("KEY_PUBLISH_TYPE_IMAGE", false)
            if (poi != null) bundle.putSerializable("KEY_POI", poi)
            if (link != null) bundle.putSerializable("KEY_LINK_ROUTE", link)
            if (topic != null) bundle.putSerializable("KEY_TOPIC", topic)
            val pageParam = FragmentContainerActivity.PageParam()
            pageParam.fragmentClass(PublishMomentFragment::class.java.name)
            pageParam.stateName("发表视频动态")
            pageParam.extras(bundle)
            FragmentContainerActivity.launch(pageParam)
        }
    }

    /**
     * true shows the horizontal image list and false shows the single-video area. It is flipped by
     * the video album result and by the camera and album items of the add-video dialog.
     */
    private var imageMode: Boolean = true
    /**
     * Holds only the paths given at launch and is handed to the adapter in initView. Later checks
     * and the submit read adapter.selectedPaths and adapter.imagePaths instead of this field.
     */
    private var picList: ArrayList<String>? = null
    /**
     * null means no video is chosen. It is cleared by the close icon, by the adapter's
     * onVideoClick and by the camera and album dialog items.
     */
    private var video: RichVideoViewModel? = null
    private var adapter: PublishImageAdapter? = null
    /**
     * The shooting location. It can come from the arguments or the chooser, and LocationLoader
     * fills it only while it is still null.
     */
    private var poi: PoiAddress? = null
    private var linkRoute: VygRoute? = null
    private var topic: TopicItem? = null
    /**
     * Set only together with poi, either from the arguments or the chooser result, and cleared
     * whenever the address clear icon clears poi. Only its siteId reaches the saved moment.
     */
    private var place: PlaceModel? = null
    /**
     * These codes are passed to ActivityResultHelper. Each chooser gets its own callback object,
     * and only openVideoAlbum, which passes the literal 1000, checks the code in its callback.
     */
    private val requestCodePoi = 1000
    private val requestCodeRoute = 1001
    private val requestCodeTopic = 1002

    override fun getContentLayoutId(): Int = R.layout.vyg__publish_moment_fragment

    /**
     * With no arguments at all, imageMode falls back to true and every other field stays null.
     */
    override fun checkArguments(): Boolean {
        picList = arguments?.getStringArrayList("KEY_PIC_LIST")
        // The nullable cast turns a missing key into null instead of throwing.
        video = arguments?.getSerializable("KEY_VIDEO") as RichVideoViewModel?
        imageMode = arguments?.getBoolean("KEY_PUBLISH_TYPE_IMAGE", true) ?: true
        poi = arguments?.getSerializable("KEY_POI") as PoiAddress?
        linkRoute = arguments?.getSerializable("KEY_LINK_ROUTE") as VygRoute?
        topic = arguments?.getSerializable("KEY_TOPIC") as TopicItem?
        place = arguments?.getSerializable("KEY_LINK_PLACE") as PlaceModel?
        return super.checkArguments()
    }

    /**
     * Reads the fields set by checkArguments. The adapter must exist before updateMediaMode,
     * because showImageMode attaches it to the RecyclerView.
     */
    override fun initView(view: View?) {
        adapter = PublishImageAdapter(picList)
        updateMediaMode()
        refreshAddressView()
        refreshPlaceView()
        refreshLinkRouteView()
        refreshTopicView()
        // Only this line shows the add-address tip. refreshAddressView hides it once a poi exists,
        // and tapping the address row hides it as well.
        if (poi == null) {
            val tvAddAddressTip = requireView().findViewById<TextView>(R.id.tvAddAddressTip)
            tvAddAddressTip.visibility = View.VISIBLE
        }
    }

    /**
     * Every listed view shares clickHandler, which tells the click target apart by comparing it
     * with fresh lookups of each view.
     */
    override fun loadContent() {
        val iv_left_icon = requireView().findViewById<ImageView>(R.id.iv_left_icon)
        iv_left_icon.setOnClickListener(clickHandler)
        val tv_right_text = requireView().findViewById<TextView>(R.id.tv_right_text)
        tv_right_text.setOnClickListener(clickHandler)
        val layoutAddress = requireView().findViewById<LinearLayout>(R.id.layoutAddress)
        layoutAddress.setOnClickListener(clickHandler)
        val layoutLinkRoute = requireView().findViewById<LinearLayout>(R.id.layoutLinkRoute)
        layoutLinkRoute.setOnClickListener(clickHandler)
        val layoutTopic = requireView().findViewById<LinearLayout>(R.id.layoutTopic)
        layoutTopic.setOnClickListener(clickHandler)
        val publishEditText = requireView().findViewById<PublishEditText>(R.id.editPublishMoment)
        // Deleting the topic inside the editor acts like the right icon. With a topic set it clears
        // the topic; with none, the icon has no listener and nothing happens.
        publishEditText.publishEditTextListener = object : PublishCompleteListener {
            override fun onTopicDeleted() {
                val tvTopicRightIcon = requireView().findViewById<ImageView>(R.id.tvTopicRightIcon)
                tvTopicRightIcon.callOnClick()
            }
        }
        // A change in the images may bring GPS data, so the list scrolls to the newest item and
        // retries the location lookup. Tapping the video in the adapter drops the current video
        // before reopening the video album.
        adapter?.listener = object : PublishCallback {
            override fun onImagesChanged() {
                scrollToLastImage()
                loadLocationIfNeeded()
            }

            override fun onVideoClick() {
                video = null
                openVideoAlbum()
            }
        }
        // First location attempt, using the media passed at launch. It is skipped when a poi came
        // with the arguments.
        loadLocationIfNeeded()
    }

    /**
     * Returns true to consume the back press only when there is unsent work. In image mode that
     * means editor text or selected images, and in video mode editor text or a chosen video. The
     * positive button finishes the activity, and the negative button only closes the dialog and
     * leaves the page open.
     */
    override fun onBackPressed(): Boolean {
        val shouldIntercept = if (imageMode) {
            StringUtils.isNotEmpty(requireView().findViewById<PublishEditText>(R.id.editPublishMoment).contentText) || CollectionUtils.isNotEmpty(adapter!!.selectedPaths)
        } else {
            StringUtils.isNotEmpty(requireView().findViewById<PublishEditText>(R.id.editPublishMoment).contentText) || video != null
        }
        // false lets the default back handling run. Any other value shows the confirmation dialog
        // and consumes the event.
        return when (shouldIntercept) {
            false -> false
            else -> {
                val builder = AlertDialog.Builder(context!!)
                builder.setMessage("您还没发布动态，确定不发布了吗?")
                builder.setPositiveButton("不发了") { _, _ ->
                    finishActivity()
                }
                builder.setNegativeButton("继续发布", null)
                builder.create().show()
                true
            }
        }
    }

    private fun updateMediaMode() {
        when (imageMode) {
            true -> showImageMode()
            false -> showVideoMode()
        }
    }

    /**
     * A null topic restores the default styling and removes the right icon's listener, so tapping
     * the icon or deleting the topic in the editor does nothing. A set topic is inserted into the
     * editor, highlighted, and given a clear icon. The clear icon drops the topic, restores the
     * label, removes the topic text from the editor and resets the styling.
     */
    private fun refreshTopicView() {
        val tempTopic = this.topic
        when (tempTopic) {
            null -> {
                resetTopicView()
                val tvTopicRightIcon = requireView().findViewById<ImageView>(R.id.tvTopicRightIcon)
                tvTopicRightIcon.setOnClickListener(null)
            }
            else -> {
                val editText = requireView().findViewById<PublishEditText>(R.id.editPublishMoment)
                // Runs on every refresh with a topic, which happens at startup and after each
                // chooser result.
                editText.insertTopic(tempTopic)
                val tvTopicName = requireView().findViewById<TextView>(R.id.tvTopicName)
                tvTopicName.text = tempTopic.title
                val imgTopicIcon = requireView().findViewById<ImageView>(R.id.imgTopicIcon)
                imgTopicIcon.isSelected = true
                val tvTopicName1 = requireView().findViewById<TextView>(R.id.tvTopicName)
                tvTopicName1.isSelected = true
                val tvTopicName2 = requireView().findViewById<TextView>(R.id.tvTopicName)
                tvTopicName2.setTextColor(Color.parseColor("#FF047EF8"))
                val tvTopicRightIcon = requireView().findViewById<ImageView>(R.id.tvTopicRightIcon)
                tvTopicRightIcon.setImageResource(R.drawable.vyg__publish_clear_close)
                val tvTopicRightIcon1 = requireView().findViewById<ImageView>(R.id.tvTopicRightIcon)
                // Clearing changes the label text here because resetTopicView only resets colours,
                // selection and the icon.
                tvTopicRightIcon1.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        topic = null
                        val tvTopicName = requireView().findViewById<TextView>(R.id.tvTopicName)
                        tvTopicName.text = "添加话题"
                        val publishEditText = requireView().findViewById<PublishEditText>(R.id.editPublishMoment)
                        publishEditText.clearTopicText(false)
                        resetTopicView()
                    }

                })
            }
        }
    }

    /**
     * With no poi, the styling resets and the clear icon loses its listener. With a poi, the tip
     * is hidden, a label is chosen, the row is highlighted and a clear icon is added.
     */
    private fun refreshAddressView() {
        val tempPoi = this.poi
        when (tempPoi) {
            null -> {
                resetAddressView()
                val addressNameRightIcon = requireView().findViewById<ImageView>(R.id.addressNameRightIcon)
                addressNameRightIcon.setOnClickListener(null)
            }
            else -> {
                val tvAddAddressTip = requireView().findViewById<TextView>(R.id.tvAddAddressTip)
                tvAddAddressTip.visibility = View.GONE
                // The label uses the poi name unless it is empty or equals "未知位置". In that case it
                // uses the address, or the formatted coordinates when the address is blank. For
                // example, an empty name with address "A" shows "A", and an empty name with a
                // blank address shows formatCoordinates(lat, lng).
                when {
                    StringUtils.isEmpty(tempPoi.name) || tempPoi.name == "未知位置" -> if (tempPoi.address.isNullOrBlank()) {
                        val addressName = requireView().findViewById<TextView>(R.id.addressName)
                        addressName.text = FormatUtils.formatCoordinates(tempPoi.lat, tempPoi.lng)
                    } else {
                        val addressName = requireView().findViewById<TextView>(R.id.addressName)
                        addressName.text = tempPoi.address
                    }
                    else -> {
                        val addressName = requireView().findViewById<TextView>(R.id.addressName)
                        addressName.text = tempPoi.name
                    }
                }
                val addressIcon = requireView().findViewById<ImageView>(R.id.addressIcon)
                addressIcon.isSelected = true
                val addressName1 = requireView().findViewById<TextView>(R.id.addressName)
                addressName1.isSelected = true
                val addressName2 = requireView().findViewById<TextView>(R.id.addressName)
                addressName2.setTextColor(Color.parseColor("#FF047EF8"))
                val addressNameRightIcon = requireView().findViewById<ImageView>(R.id.addressNameRightIcon)
                addressNameRightIcon.setImageResource(R.drawable.vyg__publish_clear_close)
                val addressNameRightIcon1 = requireView().findViewById<ImageView>(R.id.addressNameRightIcon)
                // Clearing the location also clears the place and hides its label, because a place
                // is only ever chosen together with a location.
                addressNameRightIcon1.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        poi = null
                        val addressName = requireView().findViewById<TextView>(R.id.addressName)
                        addressName.text = "添加拍摄地点"
                        resetAddressView()
                        place = null
                        val placeAddressName = requireView().findViewById<TextView>(R.id.placeAddressName)
                        placeAddressName.text = ""
                        refreshPlaceView()
                    }

                })
            }
        }
    }

    /**
     * Shows the place title under the address row when a place is set, and hides that line
     * otherwise.
     */
    private fun refreshPlaceView() {
        val tempPlace = this.place
        when (tempPlace) {
            null -> {
                val placeAddressName = requireView().findViewById<TextView>(R.id.placeAddressName)
                placeAddressName.visibility = View.GONE
            }
            else -> {
                val placeAddressName = requireView().findViewById<TextView>(R.id.placeAddressName)
                placeAddressName.text = tempPlace.title
                val placeAddressName2 = requireView().findViewById<TextView>(R.id.placeAddressName)
                placeAddressName2.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Follows the same pattern as the address row: reset and remove the listener when there is no
     * route, otherwise show the route title, highlight the row and add a clear icon that drops
     * linkRoute.
     */
    private fun refreshLinkRouteView() {
        val tempLinkRoute = this.linkRoute
        when (tempLinkRoute) {
            null -> {
                resetLinkRouteView()
                val linkRouteRightIcon = requireView().findViewById<ImageView>(R.id.linkRouteRightIcon)
                linkRouteRightIcon.setOnClickListener(null)
            }
            else -> {
                val linkRouteName = requireView().findViewById<TextView>(R.id.linkRouteName)
                linkRouteName.text = tempLinkRoute.title
                val linkRouteIcon = requireView().findViewById<ImageView>(R.id.linkRouteIcon)
                linkRouteIcon.isSelected = true
                val linkRouteName1 = requireView().findViewById<TextView>(R.id.linkRouteName)
                linkRouteName1.isSelected = true
                linkRouteName1.setTextColor(Color.parseColor("#FF047EF8"))
                val linkRouteRightIcon = requireView().findViewById<ImageView>(R.id.linkRouteRightIcon)
                linkRouteRightIcon.setImageResource(R.drawable.vyg__publish_clear_close)
                val linkRouteRightIcon1 = requireView().findViewById<ImageView>(R.id.linkRouteRightIcon)
                linkRouteRightIcon1.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        linkRoute = null
                        val linkRouteName = requireView().findViewById<TextView>(R.id.linkRouteName)
                        linkRouteName.text = "添加关联的路线"
                        resetLinkRouteView()
                    }
                })
            }
        }
    }

    /**
     * Shows the horizontal image list, hides both video views and sets the page title. The adapter
     * is attached here, so this needs initView to have created it already.
     */
    private fun showImageMode() {
        val publishImgRecyclerView = requireView().findViewById<RecyclerView>(R.id.publishImgRecyclerView)
        publishImgRecyclerView.visibility = View.VISIBLE
        val imgAddVideo = requireView().findViewById<ImageView>(R.id.imgAddVideo)
        imgAddVideo.visibility = View.GONE
        val layoutVideo = requireView().findViewById<FrameLayout>(R.id.layoutVideo)
        layoutVideo.visibility = View.GONE
        val tv_title = requireView().findViewById<TextView>(R.id.tv_title)
        tv_title.text = "发布动态"
        publishImgRecyclerView.layoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false)
        publishImgRecyclerView.adapter = adapter
        // The scroll to the last image runs through runIfAlive and checks again that the fragment
        // is still attached before it touches the view.
        runIfAlive(Runnable {
            if (!isDestroyedOrDetached) {
                scrollToLastImage()
            }
        })
    }

    /**
     * Hides the image list and shows either the add-video button or the video area, depending on
     * whether a video is set. It resets the cover to a placeholder, loads the real cover in the
     * background, sets the duration text, and wires the play, close and add buttons.
     */
    private fun showVideoMode() {
        val publishImgRecyclerView = requireView().findViewById<RecyclerView>(R.id.publishImgRecyclerView)
        publishImgRecyclerView.visibility = View.GONE
        when (video) {
            null -> {
                val imgAddVideo = requireView().findViewById<ImageView>(R.id.imgAddVideo)
                imgAddVideo.visibility = View.VISIBLE
                val layoutVideo = requireView().findViewById<FrameLayout>(R.id.layoutVideo)
                layoutVideo.visibility = View.GONE
            }
            else -> {
                val imgAddVideo = requireView().findViewById<ImageView>(R.id.imgAddVideo)
                imgAddVideo.visibility = View.GONE
                val layoutVideo = requireView().findViewById<FrameLayout>(R.id.layoutVideo)
                layoutVideo.visibility = View.VISIBLE
            }
        }
        val imgVideoCover = requireView().findViewById<ScaleImageView>(R.id.imgVideoCover)
        imgVideoCover.setBackgroundResource(R.drawable.vyg__shape_dee3ea_r12)
        imgVideoCover.setImageResource(0)
        // getVideoMeta runs off the UI thread. The video is copied into a local first, so a later
        // change to the field does not affect this load.
        CallalinConfig.executeTask({
            val currentVideo = video
            if (!isDestroyedOrDetached && currentVideo != null) {
                val url = currentVideo.richVideo.url
                val meta = RouteMediaHelper.getVideoMeta(url)
                runIfAlive(Runnable {
                    if (!isDestroyedOrDetached) {
                        // If no meta is found, the placeholder background set above stays in
                        // place.
                        if (meta != null) {
                            AsImage.ofBitmap(meta.bitmap)
                                    .setPlaceholder(R.drawable.vyg__shape_dee3ea_r12)
                                    .setRadius(DisplayUtils.dpToPx(12f))
                                    .into(imgVideoCover)
                        }
                    }
                })
            }
        })
        val tvVideoDuration = requireView().findViewById<TextView>(R.id.tvVideoDuration)
        // The duration is formatted from richVideo.duration, with false passed as the second
        // argument to formatDuration.
        tvVideoDuration.text = DateUtils.formatDuration(video!!.richVideo.duration, false)
        imgVideoCover.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (video != null) {
                    VideoSimplePlayerActivity.start(video!!.richVideo.url)
                }
            }
        })
        val imgVideoClose = requireView().findViewById<ImageView>(R.id.imgVideoClose)
        // Closing resets the cover and brings back the add-video button, but leaves imageMode
        // false. submitMoment then refuses to publish until a new video or image mode is chosen.
        imgVideoClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                imgVideoCover.setBackgroundResource(R.drawable.vyg__shape_dee3ea_r12)
                imgVideoCover.setImageResource(0)
                if (video != null) {
                    val imgAddVideo = requireView().findViewById<ImageView>(R.id.imgAddVideo)
                    imgAddVideo.visibility = View.VISIBLE
                    val layoutVideo = requireView().findViewById<FrameLayout>(R.id.layoutVideo)
                    layoutVideo.visibility = View.GONE
                }
                this@PublishMomentFragment.video = null
            }
        })
        val imgAddVideo = requireView().findViewById<ImageView>(R.id.imgAddVideo)
        // The add-video button goes through clickHandler, which opens the camera, album and video
        // dialog.
        imgAddVideo.setOnClickListener(clickHandler)
    }

    /**
     * Scrolls only when the newest item is not the first one. For example, 3 items give last = 2
     * and the list scrolls, 1 item gives 0 and nothing happens, and a null adapter counts as 1
     * item, so it gives 0 as well.
     */
    private fun scrollToLastImage() {
        val last = (this.adapter?.itemCount ?: 1) - 1
        if (last > 0) {
            val publishImgRecyclerView = requireView().findViewById<RecyclerView>(R.id.publishImgRecyclerView)
            publishImgRecyclerView.scrollToPosition(last)
        }
    }

    /**
     * Passes the current poi, the current place and a flag to show places. On RESULT_OK with a
     * non-null poi, both poi and place are replaced and their rows refreshed. A cancel or a
     * missing poi keeps the current choice.
     */
    private fun openPoiChooser() {
        val pageParam = FragmentContainerActivity.PageParam()
        val bundle = Bundle()
        bundle.putSerializable("key.in.choosePoi", this.poi)
        bundle.putBoolean("key.in.show.place", true)
        if (place != null) {
            bundle.putSerializable("key.in.select.place", place)
        }
        pageParam.fragmentClass(ChoosePlaceFragment::class.java.name)
        pageParam.extras(bundle)
        val data = FragmentContainerActivity.createIntent(activity, pageParam)
        ActivityResultHelper.from(activity as Activity).startActivityForResult(data, requestCodePoi, object : ActivityResultCallback {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data!!.getSerializableExtra("key.in.choosePoi") != null) {
                        poi = data.getSerializableExtra("key.in.choosePoi") as PoiAddress
                        // This replaces place even when the result has no place, which leaves
                        // place null.
                        place = data.getSerializableExtra("key.out.place") as PlaceModel?
                        refreshAddressView()
                        refreshPlaceView()
                    }
                }
            }
        })
    }

    /**
     * Asks the route chooser for type 1. On RESULT_OK with a route present, the route replaces
     * linkRoute and its row is refreshed. Otherwise nothing changes.
     */
    private fun openRouteChooser() {
        val pageParam = FragmentContainerActivity.PageParam()
        pageParam.fragmentClass(ChooseRouteFragment::class.java.name)
        val bundle = Bundle()
        bundle.putSerializable("KEY_CHOOSE_ROUTE_TYPE", 1)
        pageParam.extras(bundle)
        val data = FragmentContainerActivity.createIntent(activity, pageParam)
        ActivityResultHelper.from(activity as Activity).startActivityForResult(data, requestCodeRoute, object : ActivityResultCallback {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data!!.getSerializableExtra("key.chooseRoute") != null) {
                        linkRoute = data.getSerializableExtra("key.chooseRoute") as VygRoute
                        refreshLinkRouteView()
                    }
                }
            }
        })
    }

    /**
     * Opens the topic list in choose mode. A returned topic replaces the current one, and
     * refreshTopicView inserts it into the editor.
     */
    private fun openTopicChooser() {
        val pageParam = FragmentContainerActivity.PageParam()
        pageParam.fragmentClass(TopicListFragment::class.java.name)
        val bundle = Bundle()
        bundle.putSerializable("key.ChooseTopic", true)
        pageParam.extras(bundle)
        val data = FragmentContainerActivity.createIntent(activity, pageParam)
        ActivityResultHelper.from(activity as Activity).startActivityForResult(data, requestCodeTopic, object : ActivityResultCallback {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data!!.getSerializableExtra("key.returnTopic") != null) {
                        topic = data.getSerializableExtra("key.returnTopic") as TopicItem
                        refreshTopicView()
                    }
                }
            }
        })
    }

    /**
     * On RESULT_OK, the video area is shown and the picked video is stored. If the page was in
     * image mode it switches to video mode, and otherwise showVideoMode runs again to reload the
     * cover and duration. The location lookup is then retried. The adapter's images are left as
     * they are, and prepareAndSubmit ignores them while imageMode is false.
     */
    private fun openVideoAlbum() {
        val bundle = AlbumBundleFactory.createVideoBundle()
        val pageParam = FragmentContainerActivity.PageParam()
        pageParam.fragmentClass(AlbumContentFragment::class.java.name)
        pageParam.stateName("选择本地视频")
        pageParam.extras(bundle)
        val data = FragmentContainerActivity.createIntent(activity, pageParam)
        ActivityResultHelper.from(activity as Activity).startActivityForResult(data, 1000, object : ActivityResultCallback {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                if (resultCode == Activity.RESULT_OK) {
                    val imgAddVideo = requireView().findViewById<ImageView>(R.id.imgAddVideo)
                    imgAddVideo.visibility = View.GONE
                    val layoutVideo = requireView().findViewById<FrameLayout>(R.id.layoutVideo)
                    layoutVideo.visibility = View.VISIBLE

                    // Also requires requestCode 1000, the literal passed to startActivityForResult
                    // above.
                    if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
                        video = data!!.getSerializableExtra("AlbumSelectVideo") as RichVideoViewModel
                        when (imageMode) {
                            true -> {
                                imageMode = false
                                updateMediaMode()
                            }
                            false -> showVideoMode()
                        }
                        loadLocationIfNeeded()
                    }
                }
            }
        })
    }

    /**
     * Resets only the colour, selection state and arrow icon. Callers set the label text
     * themselves.
     */
    private fun resetAddressView() {
        val addressIcon = requireView().findViewById<ImageView>(R.id.addressIcon)
        addressIcon.isSelected = false
        val addressName = requireView().findViewById<TextView>(R.id.addressName)
        addressName.isSelected = false
        addressName.setTextColor(Color.parseColor("#FF363A3E"))

        val addressNameRightIcon = requireView().findViewById<ImageView>(R.id.addressNameRightIcon)
        addressNameRightIcon.setImageResource(R.drawable.vyg__icon_arrow_right1)
    }

    /**
     * Restores the unselected look of the route row. The label text is set by the clear listener.
     */
    private fun resetLinkRouteView() {
        val linkRouteIcon = requireView().findViewById<ImageView>(R.id.linkRouteIcon)
        linkRouteIcon.isSelected = false
        val linkRouteName = requireView().findViewById<TextView>(R.id.linkRouteName)
        linkRouteName.isSelected = false
        linkRouteName.setTextColor(Color.parseColor("#FF363A3E"))
        val linkRouteRightIcon = requireView().findViewById<ImageView>(R.id.linkRouteRightIcon)
        linkRouteRightIcon.setImageResource(R.drawable.vyg__icon_arrow_right1)
    }

    /**
     * Restores the unselected look of the topic row. The label text is set by the clear listener.
     */
    private fun resetTopicView() {
        val imgTopicIcon = requireView().findViewById<ImageView>(R.id.imgTopicIcon)
        imgTopicIcon.isSelected = false

        val tvTopicName = requireView().findViewById<TextView>(R.id.tvTopicName)
        tvTopicName.isSelected = false
        tvTopicName.setTextColor(Color.parseColor("#FF363A3E"))
        val tvTopicRightIcon = requireView().findViewById<ImageView>(R.id.tvTopicRightIcon)
        tvTopicRightIcon.setImageResource(R.drawable.vyg__icon_arrow_right1)
    }

    /**
     * Each branch compares the clicked view with a fresh lookup of each target view. Tapping the
     * back icon forwards to the activity's back handling.
     */
    private val clickHandler = DoubleClickListener(View.OnClickListener { view ->
        when (view) {
            requireView().findViewById<ImageView>(R.id.iv_left_icon) -> activity?.onBackPressed()
            requireView().findViewById<TextView>(R.id.tv_right_text) -> submitMoment()
            requireView().findViewById<LinearLayout>(R.id.layoutAddress) -> {
                val tvAddAddressTip = requireView().findViewById<TextView>(R.id.tvAddAddressTip)
                tvAddAddressTip.visibility = View.GONE
                openPoiChooser()
            }
            requireView().findViewById<LinearLayout>(R.id.layoutLinkRoute) -> {
                // The route chooser opens only from onLogin, so the user has to be logged in
                // before a route can be linked.
                AccountHelper.requireLogin("", object : AuthUserListenerAdapter() {
                    override fun onLogin(authUser: AuthUser) {
                        super.onLogin(authUser)
                        openRouteChooser()
                    }
                })
            }
            requireView().findViewById<ImageView>(R.id.imgAddVideo) -> {
                val list = ArrayList<ListDialog.ListItem>()
                // Both the camera and album items switch to image mode and drop any video before
                // the adapter opens its picker, so the list is visible when images come back.
                list.add(ListDialog.ListItem("拍照", R.drawable.vyg__point_icon_camera, object : ListDialog.ItemClickListener {
                    override fun onItemClick(position: Int) {
                        imageMode = true
                        video = null
                        updateMediaMode()
                        adapter?.openCamera()
                    }
                }))
                list.add(ListDialog.ListItem("相册", R.drawable.vyg__point_icon_pic, object : ListDialog.ItemClickListener {
                    override fun onItemClick(position: Int) {
                        imageMode = true
                        video = null
                        updateMediaMode()
                        adapter?.openAlbum()
                    }
                }))
                // The video item leaves the mode unchanged. The album result decides whether the
                // page switches to video mode.
                list.add(ListDialog.ListItem("视频", R.drawable.vyg__point_icon_video, object : ListDialog.ItemClickListener {
                    override fun onItemClick(position: Int) {
                        openVideoAlbum()
                    }
                }))
                val option = ListDialog.DialogOptions()
                option.gravity = ListDialog.ListGravity.CENTER
                option.showCancel = false
                // The dialog is attached to the current activity from CallalinConfig, not to this
                // fragment's activity.
                val dialog = ListDialog(CallalinConfig.getCurrentActivity(), option, list)
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(true)
                dialog.show()
            }
            requireView().findViewById<LinearLayout>(R.id.layoutTopic) -> {
                openTopicChooser()
            }
        }
    })

    /**
     * Runs only while no location is set and there is media to read, meaning images in the adapter
     * or a chosen video. The work is handed to a background task.
     */
    private fun loadLocationIfNeeded() {
        if (poi == null && (!CollectionUtils.isEmpty(adapter?.imagePaths) || video != null)) {
            CallalinConfig.executeTask(LocationLoader())
        }
    }

    // Reads GPS from the selected video or the first image that has it and fills in the shooting address
    private inner class LocationLoader : Runnable {
        /**
         * A chosen video takes precedence over images. Images are checked in list order until one
         * yields coordinates. With no coordinates from any source, nothing is posted.
         */
        override fun run() {
            var vygLatLng: VygLatLng? = null
            val currentVideo = video
            if (currentVideo != null) {
                vygLatLng = MediaDataUtils.readVideoGps(currentVideo.richVideo.url)
            } else {
                val paths = adapter?.imagePaths
                if (paths != null) {
                    for (path in paths) {
                        vygLatLng = MediaDataUtils.readImageGps(path)
                        if (vygLatLng != null) {
                            break
                        }
                    }
                }
            }
            val finalGpsLatLng = vygLatLng
            if (finalGpsLatLng != null) {
                // Takes longitude before latitude. When reverse geocoding finds nothing, a bare
                // PoiAddress holding only the coordinates is used instead.
                var tempPoi = PoiSearchHelper.reverseGeocode(CallalinConfig.getContext(), finalGpsLatLng.lng, finalGpsLatLng.lat, false)
                if (tempPoi == null) {
                    tempPoi = PoiAddress()
                    tempPoi.lng = finalGpsLatLng.lng
                    tempPoi.lat = finalGpsLatLng.lat
                }
                val realTempPoi = tempPoi
                this@PublishMomentFragment.runIfAlive(Runnable {
                    // Checks poi again on the UI thread, so a location the user picked while the
                    // lookup was running is not overwritten.
                    if (this@PublishMomentFragment.poi == null && realTempPoi != null) {
                        this@PublishMomentFragment.poi = realTempPoi
                        this@PublishMomentFragment.refreshAddressView()
                    }
                })
            }
        }
    }

    private fun submitMoment() {
        // && binds tighter than ||, so this reads as "image mode with no selected images" or
        // "video mode with no video". Either case shows a toast and stops.
        if (this.imageMode && adapter!!.selectedPaths.isEmpty() || !this.imageMode && video == null) {
            ToastUtils.showToast("请选择照片或视频")
        } else if (!AccountHelper.requireLogin("发布动态")) {
            prepareAndSubmit()
        }
    }

    /**
     * Collects the editor text and, in image mode only, the selected paths. Before saving it
     * overwrites poi.address in place with a display string: the name, or the formatted
     * coordinates when the name is empty or "未知位置". For example, the name "Park" makes the address
     * "Park".
     */
    private fun prepareAndSubmit() {
        val content = requireView().findViewById<PublishEditText>(R.id.editPublishMoment).contentText
        var paths: List<String>? = null
        if (imageMode) {
            paths = adapter!!.selectedPaths
        }
        when (poi) {
            null -> {
            }
            else -> {
                when {
                    StringUtils.isEmpty(poi!!.name) || poi!!.name == "未知位置" -> {
                        poi?.address = FormatUtils.formatCoordinates(poi?.lat!!, poi?.lng!!)
                    }
                    else -> {
                        poi?.address = poi?.name
                    }
                }
            }
        }
        saveMoment(content, paths, linkRoute)
    }

    /**
     * Shows a loading dialog, then builds and saves the moment on a background task. It returns
     * early without saving if the fragment is already detached when the task starts.
     */
    private fun saveMoment(content: String?, paths: List<String>?, link: VygRoute?) {
        showLoadingDialogWithText("正在准备数据")
        CallalinConfig.executeTask(object : Runnable {
            override fun run() {
                if (isDestroyedOrDetached) {
                    return
                }
                val moment = Moment()
                moment.description = content
                moment.poi = poi
                // The creation time is the wall-clock time when the background task runs.
                moment.createTime = System.currentTimeMillis()
                // Each path becomes a FeedImage that uses the same path as the list and detail
                // URL. Width and height are filled in only when the file exists on disk.
                if (imageMode) {
                    moment.type = Moment.MomentType.IMAGE.value
                    val list = ArrayList<FeedImage>()
                    if (paths != null) {
                        for (j in paths.indices) {
                            val feedImage = FeedImage()
                            feedImage.image = FeedImage.FeedImageItem()
                            feedImage.url = paths[j]
                            feedImage.image.list = FeedImage.ImageInfo()
                            feedImage.image.detail = FeedImage.ImageInfo()
                            feedImage.image.list.url = paths[j]
                            feedImage.image.detail.url = paths[j]
                            if (File(paths[j]).exists()) {
                                val option = BitmapFactory.Options()
                                // Only the image bounds are decoded, which fills outWidth and
                                // outHeight without loading any pixels. A failure is ignored.
                                option.inJustDecodeBounds = true
                                try {
                                    BitmapFactory.decodeFile(paths[j], option)
                                } catch (e: Exception) {
                                }
                                var w = option.outWidth
                                var h = option.outHeight
                                try {
                                    val exif = ExifInterface(paths[j])
                                    val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                                    // A 90 or 270 degree EXIF rotation swaps the sides. For
                                    // example, bounds of 4000x3000 with ROTATE_90 are stored as
                                    // width 3000 and height 4000. If reading EXIF throws, the
                                    // unrotated bounds are kept.
                                    when (orientation) {
                                        ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_ROTATE_270 -> {
                                            w = option.outHeight
                                            h = option.outWidth
                                        }
                                        else -> {
                                            w = option.outWidth
                                            h = option.outHeight
                                        }
                                    }
                                } catch (e: Exception) {
                                }
                                feedImage.image.list.width = w
                                feedImage.image.list.height = h
                                feedImage.image.detail.width = w
                                feedImage.image.detail.height = h
                            }
                            list.add(feedImage)
                        }
                    }
                    moment.images = list

                    // Runs on the complete list, after every image has its URL and size.
                    val multiImgTypeResolver = MultiImgTypeResolver()
                    multiImgTypeResolver.resolveType(moment.images)
                } else {
                    // Duration and template id fall back to 0 when missing. The cover comes from
                    // getVideoInfo, whose filePath is used for both list and detail. Its bitmap
                    // size is preferred, and the meta width and height are used when there is no
                    // bitmap. If getVideoInfo returns null, the video has no cover image.
                    moment.type = Moment.MomentType.VIDEO.value
                    moment.video = FeedVideo()
                    moment.video.url = video?.richVideo?.url
                    moment.video.duration = video?.richVideo?.duration ?: 0L
                    moment.videoTemplateId = video?.richVideo?.templateId ?: 0L
                    //计算封面图片宽高
                    val videoMeta = RouteMediaHelper.getVideoInfo(moment.video.url)
                    if (videoMeta != null) {
                        moment.video.image = FeedImage.FeedImageItem()

                        moment.video.image.list = FeedImage.ImageInfo()
                        moment.video.image.list.url = videoMeta.filePath

                        moment.video.image.detail = FeedImage.ImageInfo()
                        moment.video.image.detail.url = videoMeta.filePath

                        val thumbnail = videoMeta.bitmap
                        if (thumbnail != null) {
                            moment.video.image.list.width = thumbnail.width
                            moment.video.image.list.height = thumbnail.height
                            moment.video.image.detail.width = thumbnail.width
                            moment.video.image.detail.height = thumbnail.height
                        } else {
                            moment.video.image.list.width = videoMeta.width
                            moment.video.image.list.height = videoMeta.height
                            moment.video.image.detail.width = videoMeta.width
                            moment.video.image.detail.height = videoMeta.height
                        }
                    }
                }

                // The author is set only when a current user exists.
                val user = AccountHelper.getCurrentUser()
                if (user != null) {
                    val userInfo = VygUserInfo()
                    userInfo.uid = user.callalinId
                    userInfo.nickName = user.nickname
                    userInfo.avatar = user.avatar
                    moment.author = userInfo
                }

                // The route is the value captured when submitting. Topic and place are read when
                // the background task runs.
                moment.route = link
                moment.topic = topic
                val tempPlace = place
                if (tempPlace != null) {
                    moment.siteId = tempPlace.siteId
                }
                // The id returned by the save is what gets handed to the publisher below.
                val id = VygMomentDao.save(moment)

                // Back on the UI thread, this dismisses the dialog, hands the saved id to
                // MomentPublisher, posts ExitEvent and finishes the activity. All of this is
                // skipped if the fragment has gone by then, although the moment is already saved.
                runIfAlive(Runnable {
                    if (!isDestroyedOrDetached) {
                        dismissLoadingDialog()
                        recordPublishedMoment(id)
                        EventBus.getDefault().post(ExitEvent())
                        activity?.finish()
                    }
                })
            }
        })
    }

    /**
     * Passes the id of the stored moment to MomentPublisher.submitPublish.
     */
    private fun recordPublishedMoment(id: Long) {
        MomentPublisher.submitPublish(id)
    }
}
