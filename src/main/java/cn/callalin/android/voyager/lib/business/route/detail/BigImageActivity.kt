/*
 * Shows the photos passed in through the intent as a swipeable full-screen pager, with a one-based
 * "n/total" counter and a toggle that marks the current photo as selected. launch packs the start
 * index, the list and its size into an Intent started from the current activity, and onCreate
 * reads them back and closes with a toast if any is missing. Toggling writes the flag straight
 * into the list's models and allows at most nine selected photos. onDestroy posts the whole list
 * in a GpsListEvent on the default EventBus, so subscribers receive the edited flags.
 */
package cn.callalin.android.voyager.lib.business.route.detail

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.BaseActivity
import cn.callalin.android.voyager.lib.framework.event.GpsListEvent
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.model.VygGpsModel
import cn.callalin.android.voyager.lib.util.ToastUtils

import de.greenrobot.event.EventBus

import kotlinx.android.synthetic.main.vyg__auto_match_bigimage_activity.*

/**
 * 大图预览页
 */
class BigImageActivity : BaseActivity() {
    // Holds -1 when no index was passed, which onCreate rejects; after that, onPageSelected keeps
    // it on the visible page.
    private var currentIndex = -1
    // Used only as the counter's denominator; zero is rejected in onCreate.
    private var imageSize = 0
    // Holds the models whose selected flag the toggle edits in place; onDestroy posts this list.
    private var imageList: ArrayList<VygGpsModel>? = null

    override fun getStatName(): String {
        return "照片匹配-大图浏览"
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vyg__auto_match_bigimage_activity)
        // The defaults -1 and 0 match the sentinel checks below, so a missing extra closes the
        // page instead of building the pager.
        currentIndex = getIntent().getIntExtra(indexKey, -1)
        imageSize = getIntent().getIntExtra(imageSizeKey, 0)
        imageList = getIntent().getSerializableExtra(imageListKey) as ArrayList<VygGpsModel>?
        if (currentIndex == -1
            || imageSize == 0
            || CollectionUtils.isEmpty(imageList)
        ) {
            ToastUtils.showToast("参数错误")
            finish()
        } else {
            initViews()
        }
    }

    private fun initViews() {
        // The counter is one-based: with index 0 of 12 photos it shows "1/12".
        imageIndexTv.setText(
            String.format(
                "%d/%d",
                currentIndex + 1, imageSize
            )
        )
        bigImageVp.setAdapter(ImagePagerAdapter(imageList))
        bigImageVp.setCurrentItem(currentIndex)
        bigImageVp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                currentIndex = position
                imageIndexTv.setText(
                    String.format(
                        "%d/%d",
                        currentIndex + 1, imageSize
                    )
                )
                // Reloads the toggle from the newly shown model so it reflects that photo's own
                // flag.
                imageSelectIv.setSelected(imageList!![currentIndex].selected)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        imageSelectIv.setSelected(imageList!![currentIndex].selected)
        backIv.setOnClickListener {
            finish()
        }
        imageSelectIv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only selecting is capped. With nine photos already selected, tapping an
                // unselected photo is refused, but tapping a selected one still clears it, leaving
                // eight.
                if (countSelected() >= 9 && !imageList!![currentIndex].selected) {
                    ToastUtils.showToast("最多只能选择9张图片")
                    return
                }
                // update GpsModel immediately.
                imageSelectIv.setSelected(!imageSelectIv.isSelected())
                // The model follows the view's new state, so the two stay equal after every tap.
                imageList!![currentIndex].selected = imageSelectIv.isSelected()
                // on destroy post a list event.
            }
        })
    }

    // Stops at nine because callers only compare against nine; the result is the smaller of the
    // real count and 9.
    private fun countSelected(): Int {
        var count = 0
        for (model in imageList!!) {
            if (model.selected) {
                count++
            }
            if (count == 9) {
                break
            }
        }
        return count
    }

    override fun onDestroy() {
        imageList?.let {
            // Posts before super.onDestroy and only when the list exists, carrying every model
            // with its current selected flag.
            EventBus.getDefault().post(GpsListEvent(it))
        }
        super.onDestroy()
    }

    private inner class ImagePagerAdapter(private val images: List<VygGpsModel>?) : PagerAdapter() {
        override fun getCount(): Int {
            return if (images != null) images.size else 0
        }

        /**
         * Each page object is the ImageView itself, so identity is the match test.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(container.getContext())
            imageView.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP)
            // Loads the bitmap from the model's path and shows the default colour until it
            // arrives.
            AsImage.ofBitmap(imageList!![position].path).setPlaceholder(R.color.vyg__image_default).into(imageView)
            container.addView(imageView)
            return imageView
        }
    }

    companion object {
        /**
         * These keys are shared by launch and onCreate; the private setters keep them fixed from
         * outside.
         */
        var indexKey: String = "key.imageIndex"
            private set
        var imageListKey: String = "key.imageList"
            private set
        var imageSizeKey: String = "key.imageSize"
            private set

        /**
         * Does nothing when there is no current activity or the list is null or empty. The size is
         * sent separately as the counter's total.
         */
        fun launch(index: Int, list: ArrayList<VygGpsModel>?) {
            val context = CallalinConfig.getCurrentActivity()
            if (context != null
                && list != null
                && !list.isEmpty()
            ) {
                val intent = Intent(context, BigImageActivity::class.java)
                intent.putExtra(indexKey, index)
                intent.putExtra(imageListKey, list)
                intent.putExtra(imageSizeKey, list.size)
                context.startActivity(intent)
            }
        }
    }
}
