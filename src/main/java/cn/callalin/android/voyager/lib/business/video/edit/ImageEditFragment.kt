/*
 * Shows a list of images one at a time so the user can place a crop region over each one, and
 * hands the edited list back to the caller. launch checks the index and the list, puts them into a
 * Bundle, and opens FragmentContainerActivity for a result. The lazy fields read that Bundle back.
 * initViews draws the current image after a short delay. Moving to the previous or next image
 * first stores the current crop in that image's model, then changes currentIndex and redraws.
 * Confirm stores the crop of the image on screen and returns the same list as the result.
 */
package cn.callalin.android.voyager.lib.business.video.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.callalin.android.image.loader.ImageLoader
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment
import cn.callalin.android.voyager.lib.business.video.edit.view.BorderShadeView
import cn.callalin.android.voyager.lib.business.video.edit.view.VideoClipImageView
import cn.callalin.android.voyager.lib.util.StatusBarHelper
import cn.callalin.android.voyager.lib.util.ToastUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * 图片编辑
 */
class ImageEditFragment : SafeFragment(), View.OnClickListener {

    /**
     * The same model objects receive the ROI edits and are returned under "key_data" on confirm,
     * so edits live only in this list.
     */
    private val imageEditList: ArrayList<ImageEditModel> by lazy {
        arguments?.getSerializable("key_data") as ArrayList<ImageEditModel>
    }
    private val isVertical: Boolean by lazy {
        arguments?.getBoolean("key_is_vertical") ?: false
    }
    private val indexParam: Int by lazy {
        arguments?.getInt("key_index", 0) ?: 0
    }
    /**
     * Indexes imageEditList. The clamp in launch and the bounds checks in onClick keep it within 0
     * until size - 1.
     */
    private var currentIndex: Int = 0

    companion object {
        fun launch(activity: Activity,
                   isVertical: Boolean,
                   index: Int,
                   imageEditList: ArrayList<ImageEditModel>) {
            var curIndex = index
            // An out-of-range index falls back to the first image. For example, index 5 or -1 with
            // 3 items becomes 0. An empty list makes size - 1 equal -1, so the index resets first
            // and the empty check below then stops the launch.
            if (curIndex < 0 || curIndex > imageEditList.size - 1) {
                curIndex = 0
            }
            if (imageEditList.isEmpty()) {
                ToastUtils.showToast("参数异常")
                return
            }

            // The caller's onActivityResult receives request code 1001, and RESULT_OK with the
            // edited list only when the user confirms.
            FragmentContainerActivity.PageParam()
                .fragmentClass(ImageEditFragment::class.java.name)
                .stateName("视频编辑页")
                .apply {
                    extras(Bundle().apply {
                        putSerializable("key_data", imageEditList)
                        putInt("key_index", curIndex)
                        putBoolean("key_is_vertical", isVertical)
                    })
                }
                .let { pageParam ->
                    activity.startActivityForResult(
                        Intent(activity, FragmentContainerActivity::class.java).apply {
                            putExtras(pageParam.toBundle())
                        },
                        1001
                    )
                }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarHelper.setStatusBarBlack(activity)
    }

    override fun getLayoutId(): Int = R.layout.vyg__video_image_edit_fragment

    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        currentIndex = indexParam

        // showCurrentImage reads the measured size of imageLayout, which is zero until layout has
        // run, so the first render is posted 100 ms later instead of running here.
        runIfAliveDelayed({ initViews() }, 100)
    }

    private fun initViews() {
        updateBorderOrientation()
        updateNavButtons()
        showCurrentImage()

        requireView().findViewById<TextView>(R.id.frontTv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.nextTv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.cancelTv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.confirmTv).setOnClickListener(this)
    }

    private fun updateBorderOrientation() {
        requireView().findViewById<BorderShadeView>(R.id.borderShadeView).vertical = isVertical
    }

    private fun updateNavButtons() {
        val frontTv = requireView().findViewById<TextView>(R.id.frontTv)
        val nextTv = requireView().findViewById<TextView>(R.id.nextTv)

        // A single image hides both buttons. Otherwise the end buttons are dimmed but stay
        // clickable, and onClick ignores them. With 3 items: index 0 gives front 0.3 and next 1,
        // index 2 gives front 1 and next 0.3, and index 1 gives both 1.
        if (imageEditList.size == 1) {
            frontTv.visibility = View.GONE
            nextTv.visibility = View.GONE
        } else {
            if (currentIndex == 0) {
                frontTv.alpha = 0.3f
                nextTv.alpha = 1f
            } else if (currentIndex == imageEditList.size - 1) {
                frontTv.alpha = 1f
                nextTv.alpha = 0.3f
            } else {
                frontTv.alpha = 1f
                nextTv.alpha = 1f
            }
        }
    }

    private fun showCurrentImage() {
        val imageEditModel = imageEditList[currentIndex]

        val cropSize = requireView().findViewById<BorderShadeView>(R.id.borderShadeView)
            .getFrameSize()
        val imageLayout = requireView().findViewById<FrameLayout>(R.id.imageLayout)
        val layoutWidth = imageLayout.width
        val layoutHeight = imageLayout.height
        val frameWidth = cropSize.first
        val frameHeight = cropSize.second
        val photoView = requireView().findViewById<VideoClipImageView>(R.id.photoView)
        // Centres the crop frame in the layout using integer division. For example, a 1080×1600
        // layout with a 900×506 frame gives left 90 and top 547.
        val left = (layoutWidth - frameWidth) / 2
        val top = (layoutHeight - frameHeight) / 2

        imageEditModel.apply {
            // A stored startROI is turned back into view coordinates. If there is none, null is
            // passed.
            photoView.setCropArea(
                frameWidth,
                frameHeight,
                left, top,
                startROI?.covertViewCoord()
            )
        }

        ImageLoader
            .load(photoView, imageEditModel.path, null, ImageLoadListener())
    }

    /**
     * getRois(isVertical) supplies two regions, stored as startROI and endROI after
     * convertMSCoord. When it returns null, the model keeps its previous values.
     */
    private fun saveCurrentRoi() {
        val imageEditModel = imageEditList[currentIndex]

        requireView().findViewById<VideoClipImageView>(R.id.photoView)
            .getRois(isVertical)?.also {
                imageEditModel.startROI = it[0].convertMSCoord()
                imageEditModel.endROI = it[1].convertMSCoord()
            }
    }


    /**
     * saveCurrentRoi writes into imageEditList[currentIndex], so it must run before the index
     * changes. Otherwise the crop would be stored on the neighbouring image.
     */
    override fun onClick(v: View) {
        if (v == requireView().findViewById<TextView>(R.id.frontTv)) {
            if (currentIndex > 0) {
                saveCurrentRoi()
                currentIndex--
                updateNavButtons()
                showCurrentImage()
            }
        } else if (v == requireView().findViewById<TextView>(R.id.nextTv)) {
            if (currentIndex < imageEditList.size - 1) {
                saveCurrentRoi()
                currentIndex++
                updateNavButtons()
                showCurrentImage()
            }
        } else if (v == requireView().findViewById<TextView>(R.id.cancelTv)) {
            finishActivity()
        } else if (v == requireView().findViewById<TextView>(R.id.confirmTv)) {
            // Crops are only stored when leaving an image, so the one on screen must be saved here
            // or its edits would be lost.
            saveCurrentRoi()

            val intent = Intent()
            intent.putExtra("key_data", imageEditList)
            // With no activity attached, no result is set before finishing.
            activity?.also {
                it.setResult(Activity.RESULT_OK, intent)
            }
            finishActivity()
        }
    }

    /**
     * Returning false from both Glide callbacks leaves the target's normal handling in place. The
     * only extra action is a toast on failure.
     */
    class ImageLoadListener : RequestListener<Any> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Any>?,
            isFirstResource: Boolean
        ): Boolean {
            ToastUtils.showToast("大图加载失败")
            return false
        }

        override fun onResourceReady(
            resource: Any?,
            model: Any?,
            target: Target<Any>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean = false
    }

}
