/*
 * Fills the header of a moment detail screen from a MomentHeaderViewModel: the description and
 * reply count, location and site labels, extra and place cards, either a video cover or a
 * swipeable image pager, the like row and an optional challenge banner. bind calls
 * computeImageHeights first because the image pager reads the shared imageHeights list three
 * times: for its starting height, for each page's ImageView, and while swiping. Clicks are handled
 * by small listener classes. Each one captures the model or section and opens a page, shows a
 * login prompt or toggles a like through app-level helpers. imageWidth is computed once from the
 * display width and reused for both video and image heights.
 */
package cn.callalin.android.voyager.lib.business.moment.detail.item.presenter

import android.annotation.SuppressLint
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.core.route.RouterFacade
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.message.view.RoundedImageView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.comment.ZanManager
import cn.callalin.android.voyager.lib.business.feedlist.FeedType
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedMomentViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedImage
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection
import cn.callalin.android.voyager.lib.business.media.detail.ImageDetailInfo
import cn.callalin.android.voyager.lib.business.media.detail.ImageViewerLauncher
import cn.callalin.android.voyager.lib.business.moment.detail.BindExtraView
import cn.callalin.android.voyager.lib.business.moment.detail.BindPlaceView
import cn.callalin.android.voyager.lib.business.moment.detail.MomentDescriptionTextView
import cn.callalin.android.voyager.lib.business.moment.detail.item.holder.DetailHeaderHolder
import cn.callalin.android.voyager.lib.business.moment.detail.item.viewmodel.MomentHeaderViewModel
import cn.callalin.android.voyager.lib.business.moment.video.MomentVideoActivity
import cn.callalin.android.voyager.lib.business.moment.video.repository.VideoSingleModelRepository
import cn.callalin.android.voyager.lib.business.place.detail.PlaceDetailActivity
import cn.callalin.android.voyager.lib.business.place.list.PlaceCardBinder
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.framework.widget.SafeViewPager
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.DisplayUtils
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator

/**
 * Every bind looks up each view again through ui.view.findViewById, so binding the same holder
 * again overwrites the earlier text, visibility, adapters and listeners.
 */
class MomentHeaderPresenter(ui: DetailHeaderHolder) : BaseItemPresenter<DetailHeaderHolder, MomentHeaderViewModel>(ui) {

    // screen width minus a 20dp margin on each side
    private val imageWidth: Int by lazy {
        // Computed on first access and kept for the presenter's lifetime, so context must be
        // non-null by then or the !! throws. Example: on a 1080px-wide screen where 20dp is 60px,
        // this gives 1080 - 120 = 960.
        context!!.resources.displayMetrics.widthPixels - 2 * DisplayUtils.dpToPx(20f)
    }
    /**
     * Holds one pixel height per entry of model.moment.images, in the same order, so a pager
     * position indexes it directly. It is rebuilt on every bind and stays empty when the moment
     * has no images.
     */
    private val imageHeights = mutableListOf<Int>()

    /**
     * computeImageHeights reads the inherited model property rather than the parameter, so it runs
     * after super.bind. It also runs before bindVideoOrImage so that imageHeights matches the
     * images about to be paged.
     */
    override fun bind(model: MomentHeaderViewModel, position: Int) {
        super.bind(model, position)
        computeImageHeights()
        bindDescription(model)
        bindLocation(model)
        bindExtraView(model)
        bindPlace(model)
        bindVideoOrImage(model)
        bindLikeState(model)
        bindChallenge(model)
    }

    /**
     * likeIv itself is made non-clickable and the tap handler sits on likeLl. The selected state
     * and the label text both follow moment.liked.
     */
    private fun bindLikeState(model: MomentHeaderViewModel) {
        ui.view.apply {
            findViewById<TextView>(R.id.likeCountTv).text = String.format("共有%d人喜欢", model.moment.likeCnt)
            findViewById<ImageView>(R.id.likeIv).isClickable = false
            findViewById<ImageView>(R.id.likeIv).isSelected = model.moment.liked
            findViewById<TextView>(R.id.likeTv).text = if (model.moment.liked) "已喜欢" else "喜欢"

            // A new LinearLayoutManager and LikeUserAdapter are created on each bind. When there
            // are no liked users the list is only hidden, and its previous adapter stays attached.
            if (CollectionUtils.isNotEmpty(model.moment.likedUsers)) {
                findViewById<RecyclerView>(R.id.likeUserRv).visibility = View.VISIBLE
                val layoutManager = LinearLayoutManager(this@MomentHeaderPresenter.context, RecyclerView.HORIZONTAL, false)
                val adapter = LikeUserAdapter(model.moment.likedUsers)
                findViewById<RecyclerView>(R.id.likeUserRv).layoutManager = layoutManager
                findViewById<RecyclerView>(R.id.likeUserRv).adapter = adapter
            } else {
                findViewById<RecyclerView>(R.id.likeUserRv).visibility = View.GONE
            }
            // The listener captures this model, so a tap uses the liked flag from this bind until
            // the header is bound again.
            findViewById<LinearLayout>(R.id.likeLl).setOnClickListener(LikeClickListener(model))
        }
    }

    /**
     * Logged-in users pass the moment id and the current liked flag to ZanManager.zan. Anyone else
     * gets the login prompt and no like is sent.
     */
    private class LikeClickListener(private val model: MomentHeaderViewModel) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (AccountHelper.isLoggedIn()) {
                ZanManager.zan(model.moment.momentId, model.moment.liked, FeedType.Content.MOMENT)
            } else {
                AccountHelper.requireLogin("", null)
            }
        }
    }

    /**
     * Video wins: a non-empty video url binds the video even when images exist. If neither is
     * present nothing here runs, so videoFl and imageFl keep whatever visibility the layout or an
     * earlier bind gave them.
     */
    private fun bindVideoOrImage(model: MomentHeaderViewModel) {
        when {
            StringUtils.isNotEmpty(model.moment.video?.url) -> bindVideo(model)
            CollectionUtils.isNotEmpty(model.moment.images) -> bindImages(model)
        }
    }

    private fun bindVideo(model: MomentHeaderViewModel) {
        ui.view.apply {
            findViewById<FrameLayout>(R.id.videoFl).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.imageFl).visibility = View.GONE
            // video is non-null here because this is only reached after video?.url proved
            // non-empty. Example: width 960 with heightRatio 0.5625 gives a 540px cover.
            findViewById<RoundedImageView>(R.id.videoCoverIv).layoutParams.height = (imageWidth * model.moment.video.heightRatio).toInt()
            findViewById<TextView>(R.id.videoTimeTv).text = DateUtils.formatDuration(model.moment.video.duration, false)

            AsImage.ofBitmap(model.moment.video.detailUrl)
                    .setPlaceholder(R.color.vyg__image_default)
                    .into(findViewById<RoundedImageView>(R.id.videoCoverIv))

            // The play tap wraps this moment in a single-item repository and launches
            // MomentVideoActivity with it.
            findViewById<ImageView>(R.id.videoPlayIv).setOnClickListener(VideoPlayClickListener(model))
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindImages(model: MomentHeaderViewModel) {
        // Only imageFl is made visible here; videoFl is not touched in this path.
        ui.view.apply {
            findViewById<FrameLayout>(R.id.imageFl).visibility = View.VISIBLE
            findViewById<DotsIndicator>(R.id.dotsIndicator).visibility = View.VISIBLE

            findViewById<SafeViewPager>(R.id.imageVp).adapter = ImagePagerAdapter(model.moment.images)
            // Setting the limit to the image count keeps every created page alive, so swiping back
            // never inflates a page again.
            findViewById<SafeViewPager>(R.id.imageVp).offscreenPageLimit = model.moment.images.size
            findViewById<SafeViewPager>(R.id.imageVp).pageMargin = DisplayUtils.dpToPx(20f)
            val lp = getPagerLayoutParams()
            // The pager starts at the height of the first entry in imageHeights. Swiping then
            // resizes it page by page through onPageScrolled.
            lp?.height = imageHeights.first()
            // Clearing first stops listeners left by earlier binds of this holder from resizing
            // the pager with stale heights or sizes.
            findViewById<SafeViewPager>(R.id.imageVp).clearOnPageChangeListeners()
            findViewById<SafeViewPager>(R.id.imageVp).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                    //do nothing
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // position is the page on the left of the swipe, and positionOffset runs from
                    // 0 toward 1 as the next page slides in.
                    val actualHeight = imageHeights[position]
                    // On the last page there is no next height, so the pager keeps the height it
                    // last had.
                    if (position < model.moment.images.size - 1) {
                        // interpolate the pager height between the current and the next image while swiping
                        val h = actualHeight + positionOffset * (imageHeights[position + 1] - actualHeight)
                        getPagerLayoutParams()?.height = h.toInt()
                        // Assigning the params back makes the pager request a new layout with the
                        // changed height.
                        findViewById<SafeViewPager>(R.id.imageVp).layoutParams = getPagerLayoutParams()
                    }
                }

                override fun onPageSelected(position: Int) {
                    // The label is 1-based: selecting position 2 of 5 images shows 3/5.
                    findViewById<TextView>(R.id.indexTv).text = "${position + 1}/${model.moment.images.size}"
                }
            })
            // With a single image the dots become INVISIBLE and still take up their space, while
            // indexTv becomes GONE and takes none.
            when {
                model.moment.images.size > 1 -> {
                    findViewById<DotsIndicator>(R.id.dotsIndicator).visibility = View.VISIBLE
                    findViewById<DotsIndicator>(R.id.dotsIndicator).setViewPager(findViewById<SafeViewPager>(R.id.imageVp))
                    findViewById<TextView>(R.id.indexTv).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.indexTv).text = "1/${model.moment.images.size}"
                }
                else -> {
                    findViewById<DotsIndicator>(R.id.dotsIndicator).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.indexTv).visibility = View.GONE
                }
            }

        }
    }

    /**
     * Returns the pager's live params object, and callers change its height in place.
     */
    private fun getPagerLayoutParams() = ui.view.findViewById<SafeViewPager>(R.id.imageVp).layoutParams

    private fun bindDescription(model: MomentHeaderViewModel) {
        ui.view.apply {
            findViewById<MomentDescriptionTextView>(R.id.descTv).bindMoment(model.moment)
            // The reply count label is built by String.format from commentCnt.
            findViewById<TextView>(R.id.commentCountTv).text = String.format("全部回复(%d)", model.moment.commentCnt)
        }
    }

    private fun bindExtraView(model: MomentHeaderViewModel) {
        ui.view.apply {
            findViewById<BindExtraView>(R.id.bindExtraView).bindMoment(model.moment)
        }
    }

    private fun bindPlace(model: MomentHeaderViewModel) {
        // site is passed without a null check, and PlaceCardBinder.bindPlace decides how the card
        // shows it.
        val place = model.moment.site
        ui.view.apply {
            PlaceCardBinder.bindPlace(place, findViewById<BindPlaceView>(R.id.bindPlaceView))
        }
    }

    /**
     * There are four cases, depending on which of poi.address and sitePoi.title are non-empty. If
     * both are, both labels show, each cut to 8 characters. If only one is, only that label shows,
     * in full. If neither is, locationLl is hidden. locationLl is made VISIBLE first so that a
     * GONE left by a previous bind is undone.
     */
    private fun bindLocation(model: MomentHeaderViewModel) {
        ui.view.apply {
            findViewById<LinearLayout>(R.id.locationLl).visibility = View.VISIBLE
            if (model.moment.poi != null && StringUtils.isNotEmpty(model.moment.poi.address)
                    && model.moment.sitePoi != null && StringUtils.isNotEmpty(model.moment.sitePoi.title)) {
                // A value keeps its first 8 characters plus "..." when longer than 8. A
                // 10-character address becomes its first 8 characters followed by "...", and 8 or
                // fewer characters are shown unchanged.
                val address = if (model.moment.poi.address.length > 8) model.moment.poi.address.substring(0, 8) + "..." else model.moment.poi.address
                val poiTitle = if (model.moment.sitePoi.title!!.length > 8) model.moment.sitePoi.title!!.substring(0, 8) + "..." else model.moment.sitePoi.title

                findViewById<TextView>(R.id.locationTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.locationTv).text = address
                findViewById<TextView>(R.id.locationTv).setOnClickListener(LocationPoiClickListener(model))

                findViewById<TextView>(R.id.sitePoiTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.sitePoiTv).text = poiTitle
                findViewById<TextView>(R.id.sitePoiTv).setOnClickListener(SitePoiClickListener(model))
            } else if (model.moment.poi != null && StringUtils.isNotEmpty(model.moment.poi.address)) {
                findViewById<TextView>(R.id.locationTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.locationTv).text = model.moment.poi.address
                findViewById<TextView>(R.id.locationTv).setOnClickListener(AddressPoiClickListener(model))

                findViewById<TextView>(R.id.sitePoiTv).visibility = View.GONE
            } else if (model.moment.sitePoi != null && StringUtils.isNotEmpty(model.moment.sitePoi.title)) {
                findViewById<TextView>(R.id.sitePoiTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.sitePoiTv).text = model.moment.sitePoi.title
                findViewById<TextView>(R.id.sitePoiTv).setOnClickListener(SiteTitleClickListener(model))

                findViewById<TextView>(R.id.locationTv).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.locationLl).visibility = View.GONE
            }
        }
    }

    /**
     * This and AddressPoiClickListener both open the map for moment.poi. They differ only in which
     * branch of bindLocation installs them.
     */
    private class LocationPoiClickListener(private val model: MomentHeaderViewModel) : View.OnClickListener {
        override fun onClick(v: View?) {
            PageNavigator.openMapDisplay(model.moment.poi)
        }
    }

    private class SitePoiClickListener(private val model: MomentHeaderViewModel) : View.OnClickListener {
        override fun onClick(v: View?) {
            // siteId is read when the tap happens, from the model captured at bind time.
            // SiteTitleClickListener does the same thing for the single-title case.
            val siteId = model.moment.sitePoi.siteId
            PlaceDetailActivity.start(siteId)
        }
    }

    private class AddressPoiClickListener(private val model: MomentHeaderViewModel) : View.OnClickListener {
        override fun onClick(v: View?) {
            PageNavigator.openMapDisplay(model.moment.poi)
        }
    }

    private class SiteTitleClickListener(private val model: MomentHeaderViewModel) : View.OnClickListener {
        override fun onClick(v: View?) {
            val siteId = model.moment.sitePoi.siteId
            PlaceDetailActivity.start(siteId)
        }
    }

    private class VideoPlayClickListener(private val model: MomentHeaderViewModel) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The moment is wrapped in a FeedMomentViewModel with the MOMENT_VIDEO_LAND type and
            // an empty FeedItem. That is then wrapped in the single-model repository that
            // MomentVideoActivity.launch receives.
            val singleRepo = VideoSingleModelRepository(FeedMomentViewModel(VygBaseItemViewModel.Type.MOMENT_VIDEO_LAND, FeedItem(), model.moment))
            MomentVideoActivity.launch(singleRepo)
        }
    }

    /**
     * The class is inner so it can reach the presenter's context and imageHeights. Pages index
     * imageHeights by position, so that list must be as long as images.
     */
    private inner class ImagePagerAdapter(dataList: List<FeedImage>) : PagerAdapter() {
        private val images: List<FeedImage> = dataList


        override fun getCount(): Int {
            return images.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the page view itself as the key object, so an identity check
            // is enough here.
            return view === `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val itemView = LayoutInflater.from(context).inflate(R.layout.vyg__moment_image_item, container, false)
            // Each page's image height is fixed from imageHeights when the page is inflated, so it
            // matches the height the pager animates toward.
            itemView.findViewById<ImageView>(R.id.imageItemIv).layoutParams.height = imageHeights[position]
            AsImage.ofBitmap(images[position].detailUrl)
                    .setPlaceholder(R.color.vyg__image_default)
                    .into(itemView.findViewById<ImageView>(R.id.imageItemIv))
            itemView.findViewById<ImageView>(R.id.imageItemIv).setOnClickListener {
                // On tap, every image is turned into an ImageDetailInfo, and the viewer opens at
                // this page's position so it can page through all of them.
                val list = mutableListOf<ImageDetailInfo>()
                for (image in images) {
                    val info = ImageDetailInfo()
                    info.detail = image.detailUrl
                    info.list = image.listUrl
                    list.add(info)
                }
                ImageViewerLauncher.showImages(position, list, true)
            }
            container.addView(itemView)
            return itemView
        }
    }

    private fun bindChallenge(model: MomentHeaderViewModel) {
        val challengeStatus: FeedSection? = model.moment.missionStatus
        ui.view.apply {
            // A present missionStatus shows the banner with its icon, its title and a tap that
            // routes to navProtocol. A null one hides the banner and removes any listener left
            // from an earlier bind.
            if (challengeStatus != null) {
                findViewById<LinearLayout>(R.id.layoutChallenge).visibility = View.VISIBLE

                AsImage.ofBitmap(challengeStatus.icon)
                        .into(findViewById<ImageView>(R.id.imgChallenge))
                // Html.fromHtml renders markup in the title as styled text instead of showing the
                // tags.
                findViewById<TextView>(R.id.tvStatus).text = Html.fromHtml(challengeStatus.title)

                findViewById<LinearLayout>(R.id.layoutChallenge).setOnClickListener(ChallengeClickListener(challengeStatus))
            } else {
                findViewById<LinearLayout>(R.id.layoutChallenge).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layoutChallenge).setOnClickListener(null)
            }

        }
    }

    private class ChallengeClickListener(private val section: FeedSection) : View.OnClickListener {
        override fun onClick(v: View?) {
            RouterFacade.openUrl(section.navProtocol)
        }
    }

    private fun computeImageHeights() {
        // The list is rebuilt from scratch on each bind. A null images list leaves it empty, and
        // bindImages is then never reached because it needs a non-empty list.
        imageHeights.clear()
        if (model.moment.images != null) {
            for (image in model.moment.images) {
                // each image height is capped at 600dp
                var actualHeight = (imageWidth * image.heightRatio).toInt()
                // Example: width 960 and heightRatio 1.5 give a raw height of 1440px. Where 600dp
                // is 1800px the height stays 1440. Where 600dp is 1200px it is cut to 1200.
                if (actualHeight > DisplayUtils.dpToPx(600f)) {
                    actualHeight = DisplayUtils.dpToPx(600f)
                }
                imageHeights.add(actualHeight)
            }
        }
    }
}
