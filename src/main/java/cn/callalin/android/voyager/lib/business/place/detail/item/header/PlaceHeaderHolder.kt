/*
 * Builds a place-detail header whose pager shows an optional video page, then one page per image,
 * then a narrow "more" page when the place has over five images. bindPlaceDetail must run first:
 * it stores the model, fills per-page heights and the video/more flags, then installs the adapter
 * and a page listener. The listener uses those heights to resize the pager smoothly while swiping.
 * Dragging past the last image toward the "more" page opens the full image list and snaps back.
 * The video holder is created lazily by the adapter and shared with the pause, release and
 * fullscreen methods.
 */
package cn.callalin.android.voyager.lib.business.place.detail.item.header

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import cn.callalin.android.core.utils.ActivityUtils
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedImage
import cn.callalin.android.voyager.lib.business.media.detail.ImageViewerLauncher
import cn.callalin.android.voyager.lib.business.media.list.MediaListFragment
import cn.callalin.android.voyager.lib.business.media.list.repository.MediaListUrlRepository
import cn.callalin.android.voyager.lib.business.place.detail.PlaceDetailModel
import cn.callalin.android.voyager.lib.business.place.detail.PlaceVideo
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.widget.SafeViewPager
import cn.callalin.android.voyager.lib.util.DisplayUtils

class PlaceHeaderHolder(private val parentView: View) {
    private val context: Context
    /**
     * Pixel height of each pager page in page order: the video page first if present, then each
     * image; the "more" page has no entry, so heights.size is one less than the adapter count when
     * hasMore is true.
     */
    private val heights: MutableList<Int>
    private var hasVideo: Boolean = false
    private var imageCount: Int = 0
    private var hasMore: Boolean = false
    private lateinit var placeModel: PlaceDetailModel
    var videoController: VideoItemHolder? = null

    private val headInfoHolder: HeadInfoBinder

    /**
     * Returns the pager's live LayoutParams object, so callers change its height in place and then
     * assign it back to request a relayout.
     */
    private fun findPagerLayoutParams(): ViewGroup.LayoutParams {
        return parentView.findViewById<SafeViewPager>(R.id.viewPager).layoutParams
    }

    init {
        this.context = parentView.getContext()
        this.heights = ArrayList()
        this.headInfoHolder = HeadInfoBinder(parentView.findViewById<FrameLayout>(R.id.headInfoLayout), parentView.findViewById<SafeViewPager>(R.id.viewPager))
    }

    private fun updateImageState(model: PlaceDetailModel) {
        if (model.video != null) {
            hasVideo = true
        }
        val images = model.images
        if (images != null) {
            imageCount = images.size
        }
        calcHeights(model.video, model.images)
        // Decided from the model's total imageCount rather than the loaded images list, so the
        // "more" page can appear even when fewer images are in the list.
        hasMore = if (model.imageCount > 5) true else false
    }

    private fun calcHeights(video: PlaceVideo?, list: List<FeedImage.ImageInfo>?) {
        val screenWidth = DisplayUtils.getScreenWidth()
        // With a 1080 px screen width this caps image pages at 1080 * 500 / 375 = 1440 px.
        val maxHeight = screenWidth * 500 / 375 // 标准图片最大是 3:4, 即 1.33 限制
        LogUtils.error("kshj", "calcHeight() maxHeight: " + maxHeight + ", maxWidth: " + screenWidth)

        if (video != null) {
            hasVideo = true
            // For a 1080 px width the video page is 1080 * 10 / 16 = 675 px tall.
            val u16_9 = screenWidth * 10 / 16
            LogUtils.error("kshj", "calcHeight() video height: $u16_9")
            heights.add(u16_9)
        }

        if (list != null) {
            for (info in list) {
                // Scales the image to full screen width; e.g. an 800 by 600 image on a 1080 px
                // screen gives 600 * 1080 / 800 = 810 px, then capped by maxHeight.
                val imageHeight = info.height * screenWidth / info.width
                LogUtils.error("kshj", "calcHeight() image height: $imageHeight")
                val min = Math.min(maxHeight, imageHeight)
                heights.add(min)
            }
        }
    }


    fun bindPlaceDetail(placeDetailModel: PlaceDetailModel) {
        this.placeModel = placeDetailModel
        updateImageState(placeModel)
        headInfoHolder.bind(placeModel, imageCount, hasVideo)
        // The adapter reads hasVideo, hasMore and heights, so it must be created after
        // updateImageState.
        parentView.findViewById<SafeViewPager>(R.id.viewPager).adapter = ImagePagerAdapter(placeModel.video, placeModel.images)
        parentView.findViewById<SafeViewPager>(R.id.viewPager).offscreenPageLimit = 1

        // An empty heights list means there is neither a video nor an image page to show.
        if (CollectionUtils.isEmpty(heights)) {
            // 没有视频或图集，隐藏ViewPager
            parentView.findViewById<SafeViewPager>(R.id.viewPager).visibility = View.GONE
        } else {
            // The pager starts at the height of its first page.
            findPagerLayoutParams().height = heights.first()
            val viewPager = parentView.findViewById<SafeViewPager>(R.id.viewPager)
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

                // Adapter page count captured once when the listener is added; count - 2 is the
                // last image page when the "more" page exists.
                private val count = viewPager.adapter!!.count
                private var loadMore: Boolean = false

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // Only interpolates between pages that have heights, so swiping toward the
                    // "more" page leaves the height unchanged.
                    if (position < heights.size - 1) {
                        // Linear blend between the current and next page heights; e.g. heights 675
                        // and 810 at offset 0.5 give 675 + 135 * 0.5 = 742.5, stored as 742.
                        val pagerHeight = heights[position] + (heights[position + 1] - heights[position]) * positionOffset
                        findPagerLayoutParams().height = pagerHeight.toInt()
                        parentView.findViewById<SafeViewPager>(R.id.viewPager).layoutParams = findPagerLayoutParams()
                    }
                    // More than 100 px of drag from the last image page toward the "more" page
                    // arms the launch.
                    if (hasMore && position == count - 2 && positionOffsetPixels > 100) {
                        // 从倒数第二页继续往后拖动时，标记需要打开更多图集
                        loadMore = true
                    }
                }

                override fun onPageSelected(position: Int) {
                    // Page 0 is the video page when a video exists, so leaving it pauses playback.
                    if (position > 0) {
                        pauseVideo()// 每当切换到非1条目，都需要把视频暂停
                    }
                    headInfoHolder.onPageChanged(position)
                }

                override fun onPageScrollStateChanged(state: Int) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        // True when the settled page is the last image page or the "more" page.
                        val max = viewPager.currentItem >= parentView.findViewById<SafeViewPager>(R.id.viewPager).adapter!!.getCount() - 2
                        if (hasMore && max && loadMore) {
                            // 最后一个条目是更多图集
                            parentView.findViewById<SafeViewPager>(R.id.viewPager).setCurrentItem(count - 2)
                            MediaListFragment.launch(MediaListUrlRepository.createPlaceImageRepository(placeModel.siteId, placeModel.title))
                        }
                        // Cleared on every idle state, so only a single continuous drag can arm
                        // the launch.
                        loadMore = false
                    }
                }
            })

        }
    }

    fun pauseVideo() {
        videoController?.playManager?.onPause()
    }

    /**
     * Fullscreen stretches the pager to the real screen height and locks swiping; leaving restores
     * the first page height, which is the video page when one exists.
     */
    fun setFullscreen(fullscreen: Boolean) {
        if (fullscreen) {
            findPagerLayoutParams().height = DisplayUtils.getRealScreenHeight(ActivityUtils.getActivity(parentView))

            parentView.findViewById<ImageView>(R.id.fullscreenIv)?.setImageResource(R.drawable.vyg__video_icon_exitfullscreen)
            parentView.findViewById<SafeViewPager>(R.id.viewPager)?.layoutParams = findPagerLayoutParams()
            parentView.findViewById<SafeViewPager>(R.id.viewPager)?.setScrollEnable(false)
            videoController?.updateContributorVisibility()
        } else {
            findPagerLayoutParams().height = heights[0]
            parentView.findViewById<ImageView>(R.id.fullscreenIv)?.setImageResource(R.drawable.vyg__video_icon_fullscreen)
            parentView.findViewById<SafeViewPager>(R.id.viewPager)?.layoutParams = findPagerLayoutParams()
            parentView.findViewById<SafeViewPager>(R.id.viewPager)?.setScrollEnable(true)
            videoController?.updateContributorVisibility()
        }
    }

    fun releaseVideo() {
        videoController?.release()
    }

    private inner class ImagePagerAdapter(video: PlaceVideo?, val images: List<FeedImage.ImageInfo>?) : PagerAdapter() {
        private var itemCount: Int = 0

        init {
            // Page count is images plus one for a video plus one for the "more" page; e.g. 6
            // images, a video and hasMore give 8 pages.
            itemCount = if (images == null) 0 else images.size
            if (video != null) {
                itemCount++
            }
            if (hasMore) {
                itemCount++
            }
        }

        override fun getCount(): Int {
            return itemCount
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View?)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var view: View
            if (position == 0 && hasVideo) {
                // The video view is inflated only once and then reused from videoController, so
                // recreating page 0 keeps the same player.
                if (videoController == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.vyg__place_detail_header_video, container, false)
                    videoController = VideoItemHolder(view as ViewGroup, headInfoHolder)
                    videoController?.bind(placeModel)
                } else {
                    view = videoController!!.view
                }
            } else if (hasMore && position == count - 1) {
                view = LayoutInflater.from(context).inflate(R.layout.vyg__place_detail_header_more_item, container, false)
            } else {
                // Shifts past the video page so the index points into images, while heights stays
                // indexed by pager position.
                val imagePosition = if (hasVideo) position - 1 else position
                val imageInfo = images!![imagePosition]
                view = LayoutInflater.from(context).inflate(R.layout.vyg__place_detail_header_image_item, container, false)
                val imageItemIv = view.findViewById<ImageView>(R.id.imageItemIv)
                imageItemIv.layoutParams.height = heights[position]
                AsImage.ofBitmap(imageInfo.url)
                    .setPlaceholder(R.color.vyg__image_default)
                    .into(view.findViewById<View>(R.id.imageItemIv) as ImageView)
                // Opens the viewer at this image's index within the images list.
                view.setOnClickListener { view -> ImageViewerLauncher.showFeedImages(imagePosition, images, true) }
            }
            container.addView(view)
            return view
        }

        override fun getPageWidth(position: Int): Float {
            return if (hasMore && position == count - 1) {
                // Gives the "more" page 48 dp of width as a fraction of the screen; e.g. 144 px on
                // a 1080 px screen is about 0.133.
                DisplayUtils.dpToPx(48f) / DisplayUtils.getScreenWidth().toFloat()
            } else super.getPageWidth(position)
        }
    }
}
