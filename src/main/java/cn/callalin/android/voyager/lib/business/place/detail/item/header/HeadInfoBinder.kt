/*
 * Keeps the header overlay above a media ViewPager in step with the pager: the weather block, a
 * video/image tab switch and an image counter. Call bind first. It stores the media count and the
 * video flag, and works out showMediaSwitch, which every switch update checks before doing
 * anything. After that, onPageChanged updates the tab highlight, the counter and the weather
 * visibility for each new page. Tapping a tab only moves the pager, to page 0 for video or page 1
 * for images.
 */
package cn.callalin.android.voyager.lib.business.place.detail.item.header

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.place.detail.PlaceDetailModel
import cn.callalin.android.voyager.lib.business.place.detail.WeatherInfo
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.route.WeatherImageHelper

class HeadInfoBinder(private val headInfoView: ViewGroup, private val viewPager: ViewPager) {

    private val context: Context = headInfoView.context
    /**
     * Set in bind to true only when there is at least one media item and a video. While it is
     * false, updateMediaSwitchBtn and selectTab make no change.
     */
    private var showMediaSwitch: Boolean = false
    private var hasVideo: Boolean = false
    private var mediaCount: Int = 0
    /**
     * Kept so that onPageChanged can bring the weather back when the pager returns to page 0.
     */
    private var hasWeather: Boolean = false

    fun bind(placeModel: PlaceDetailModel, mediaCount: Int, hasVideo: Boolean) {
        this.mediaCount = mediaCount
        this.hasVideo = hasVideo
        // For example, mediaCount 3 with hasVideo false gives false, so the switch layout keeps
        // whatever visibility the layout gives it.
        showMediaSwitch = mediaCount > 0 && hasVideo
        hasWeather = placeModel.weather != null
        showWeather(placeModel.weather)
        updateMediaSwitchBtn(showMediaSwitch)
        setupTabs()
        updateImageCount(0)
    }


    /**
     * A null info hides the weather block. Otherwise it fills in the degree and detail text and
     * loads an icon from a URL chosen by imageType.
     */
    private fun showWeather(info: WeatherInfo?) {
        if (info != null) {
            headInfoView.findViewById<LinearLayout>(R.id.weatherLayout).setVisibility(View.VISIBLE)
            headInfoView.findViewById<LinearLayout>(R.id.weatherLayout).findViewById<TextView>(R.id.weatherDegreeTv).text = info.degree
            headInfoView.findViewById<LinearLayout>(R.id.weatherLayout).findViewById<TextView>(R.id.weatherTv).text = info.detail
            AsImage
                    .ofBitmap(WeatherImageHelper.getWeatherImageUrl(info.imageType))
                    .into(headInfoView.findViewById<ImageView>(R.id.weatherIconIv))
        } else {
            headInfoView.findViewById<LinearLayout>(R.id.weatherLayout).setVisibility(View.GONE)
        }
    }


    private fun setupTabs() {
        updateMediaSwitchBtn(showMediaSwitch)
        headInfoView.findViewById<TextView>(R.id.videoBtn)
                .setOnClickListener { v ->
                    if (v.isSelected().not()) {
                        viewPager.currentItem = 0
                    }
                }
        headInfoView.findViewById<TextView>(R.id.imageBtn)
                .setOnClickListener { v ->
                    if (v.isSelected().not()) {
                        viewPager.currentItem = 1
                    }
                }
        // Highlights the video tab at the start, to match page 0.
        selectTab(true)
    }


    /**
     * The visible flag has an effect only while showMediaSwitch is true.
     */
    fun updateMediaSwitchBtn(visible: Boolean) {
        if (showMediaSwitch) {
            if (visible) {
                headInfoView.findViewById<LinearLayout>(R.id.mediaSwitchLayout).setVisibility(View.VISIBLE)
            } else {
                headInfoView.findViewById<LinearLayout>(R.id.mediaSwitchLayout).setVisibility(View.GONE)
            }
        }

    }

    /**
     * Only the look of the tabs changes here: the selected tab gets dark text on one pill
     * drawable, and the other tab gets white text on a translucent one. The selected flags that
     * are set here are what the click listeners check.
     */
    private fun selectTab(selectVideo: Boolean) {
        if (showMediaSwitch) {
            updateMediaSwitchBtn(true)
            if (selectVideo) {
                headInfoView.findViewById<TextView>(R.id.videoBtn).setSelected(true)
                headInfoView.findViewById<TextView>(R.id.imageBtn).setSelected(false)
                headInfoView.findViewById<TextView>(R.id.videoBtn).setTextColor(ContextCompat.getColor(context, R.color.vyg__font_363a3e))
                headInfoView.findViewById<TextView>(R.id.videoBtn).setBackgroundResource(R.drawable.vyg__shape_f8e71c_r100)
                headInfoView.findViewById<TextView>(R.id.imageBtn).setTextColor(ContextCompat.getColor(context, R.color.vyg__white))
                headInfoView.findViewById<TextView>(R.id.imageBtn).setBackgroundResource(R.drawable.vyg__shape_4d000000_r100)
            } else {
                headInfoView.findViewById<TextView>(R.id.videoBtn).setSelected(false)
                headInfoView.findViewById<TextView>(R.id.imageBtn).setSelected(true)
                headInfoView.findViewById<TextView>(R.id.imageBtn).setTextColor(ContextCompat.getColor(context, R.color.vyg__font_363a3e))
                headInfoView.findViewById<TextView>(R.id.imageBtn).setBackgroundResource(R.drawable.vyg__shape_f8e71c_r100)
                headInfoView.findViewById<TextView>(R.id.videoBtn).setTextColor(ContextCompat.getColor(context, R.color.vyg__white))
                headInfoView.findViewById<TextView>(R.id.videoBtn).setBackgroundResource(R.drawable.vyg__shape_4d000000_r100)
            }
        }
    }

    /**
     * The counter is hidden on page 0 when there is a video, and whenever there is exactly one
     * media item.
     */
    private fun updateImageCount(index: Int) {
        if (index == 0 && hasVideo || mediaCount == 1) {
            headInfoView.findViewById<TextView>(R.id.imgCountTv).setVisibility(View.GONE)
        } else {
            headInfoView.findViewById<TextView>(R.id.imgCountTv).setVisibility(View.VISIBLE)
            // With a video, page 0 is the video, so the page index is already the image number.
            // Without one, index 0 is the first image, so 1 is added. Examples: hasVideo true,
            // mediaCount 4, index 2 gives "2/4"; hasVideo false, mediaCount 3, index 0 gives
            // "1/3". The min keeps the count from going past mediaCount.
            val count = Math.min(if (!hasVideo) index + 1 else index, mediaCount)
            headInfoView.findViewById<TextView>(R.id.imgCountTv).text = "$count/${mediaCount}"
        }
    }

    fun onPageChanged(index: Int) {
        // Page 0 counts as the video tab and any other page as the image tab.
        selectTab(index == 0)
        updateImageCount(index)
        // Weather shows only on the first page, and only when there is weather info.
        if (index > 0 || !hasWeather) {
            headInfoView.findViewById<LinearLayout>(R.id.weatherLayout).setVisibility(View.GONE)
        } else {
            headInfoView.findViewById<LinearLayout>(R.id.weatherLayout).setVisibility(View.VISIBLE)
        }
    }

    /**
     * Hides or shows the whole header, whatever state its child views are in.
     */
    fun hide() {
        headInfoView.visibility = View.GONE
    }

    fun show() {
        headInfoView.visibility = View.VISIBLE
    }
}
