/*
 * Binds a route point that carries pictures. After the shared fields, it hides the picture area
 * when the image list is empty. Otherwise it lays out up to three ScaleImageView thumbnails in one
 * row and shows a count label when there are more. Tapping a thumbnail opens the image viewer on
 * the full list, starting at that thumbnail's index.
 */
package cn.callalin.android.voyager.lib.business.route.detail.item.routepoint

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.media.detail.ImageDetailInfo
import cn.callalin.android.voyager.lib.business.media.detail.ImageViewerLauncher
import cn.callalin.android.voyager.lib.business.route.RouteMediaHelper
import cn.callalin.android.voyager.lib.business.route.detail.adapter.RouteItemAdapter
import cn.callalin.android.voyager.lib.business.route.detail.item.holder.RoutePointContentView
import cn.callalin.android.voyager.lib.business.route.detail.item.model.RoutePointBaseViewModel
import cn.callalin.android.voyager.lib.framework.widget.ScaleImageView
import cn.callalin.android.voyager.lib.util.DisplayUtils
import kotlin.math.min

/**
 * 记录点-多图片
 */
internal class RoutePointImagesItem(
    view: RoutePointContentView,
    onItemClick: (pid: Long, localId: Long) -> Unit,
    longClickListener: RouteItemAdapter.ItemActionListener?) : RoutePointBaseItem(view, onItemClick, longClickListener) {

    override fun bindPoint(model: RoutePointBaseViewModel) {
        ui.inflatePic()

        if (CollectionUtils.isEmpty(model.point.imageList)) {
            ui.view.findViewById<FrameLayout>(R.id.picParentFl).visibility = View.GONE
            return
        }

        ui.view.findViewById<FrameLayout>(R.id.picParentFl).run {
            visibility = View.VISIBLE
        }

        val size = model.point.imageList.size


        when (size) {
            1 -> ui.view.findViewById<LinearLayout>(R.id.picParentLl).weightSum = 6f
            2 -> ui.view.findViewById<LinearLayout>(R.id.picParentLl).weightSum = 3f
            else -> ui.view.findViewById<LinearLayout>(R.id.picParentLl).weightSum = 2f
        }


        // Thumbnails are rebuilt on every bind, so the old ones are removed first or they would
        // pile up.
        ui.view.findViewById<LinearLayout>(R.id.picList).removeAllViews()
        // At most three thumbnails are built; five images give three views plus a "5图" label.
        for (i in 0 until min(3, size)) {
            val imageView = ScaleImageView(context).apply {
                // Width 0 with weight 1 shares the row's width equally among the thumbnails.
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
                        .apply {
                            weight = 1f
                            // Only thumbnails after the first get a 2dp left margin, which makes
                            // the gap between neighbours.
                            if (i > 0) {
                                leftMargin = DisplayUtils.dpToPx(2f)
                            }
                        }

                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            ui.view.findViewById<LinearLayout>(R.id.picList).addView(imageView)
            RouteMediaHelper.loadImage(imageView, R.color.vyg__image_default, model.point.imageList[i].list)
            // Each listener keeps its own index, so tapping the second thumbnail opens the viewer
            // at index 1.
            imageView.setOnClickListener(ImageClickListener(model, i))
        }


        // The label shows the total count, not the hidden remainder, and only when there are more
        // than three images.
        if (size > 3) {
            ui.view.findViewById<TextView>(R.id.picCountTv).run {
                visibility = View.VISIBLE
                text = String.format("%d图", size)
            }
        } else {
            ui.view.findViewById<TextView>(R.id.picCountTv).visibility = View.GONE
        }


    }

    /**
     * Builds the viewer list when clicked, from the model's imageList at that moment, copying each
     * entry's detail and list into a new ImageDetailInfo.
     */
    private class ImageClickListener(private val model: RoutePointBaseViewModel, private val index: Int) : View.OnClickListener {

        override fun onClick(view: View) {
            val list = arrayListOf<ImageDetailInfo>()
            model.point.imageList.forEach {
                list.add(ImageDetailInfo().apply {
                    detail = it.detail
                    this.list = it.list
                })
            }

            ImageViewerLauncher.showImages(index, list, true)
        }
    }
}
