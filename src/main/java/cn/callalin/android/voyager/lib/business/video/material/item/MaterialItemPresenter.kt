/*
 * Binds one material tile from the view model: cover image, selection marker, an orientation
 * label, and a duration for videos only. Tapping the tile previews the media, with videos going to
 * VideoSimplePlayerActivity and other items to ImageViewerLauncher. Tapping the select area asks
 * onMaterialClick first, and only a true result marks the material selected and shows the marker.
 * Nothing here ever clears selected. Visibility is set in both branches of each check, so a bind
 * always decides the duration field's state.
 */
package cn.callalin.android.voyager.lib.business.video.material.item

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.media.detail.ImageViewerLauncher
import cn.callalin.android.voyager.lib.business.video.material.MediaDataItem
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.media.video.play.VideoSimplePlayerActivity
import cn.callalin.android.voyager.lib.util.DateUtils

class MaterialItemPresenter(ui: MaterialItemView, val onMaterialClick: (material: MediaDataItem) -> Boolean) :
    BaseItemPresenter<MaterialItemView, MaterialItemViewModel>(ui) {
    override fun bind(viewModel: MaterialItemViewModel, index: Int) {
        super.bind(viewModel, index)

        val material = model.material
        ui.apply {
            AsImage.ofBitmap(material.path).into(view.findViewById<ImageView>(R.id.coverIv))
            view.findViewById<View>(R.id.selectedView).visibility = if (material.selected) View.VISIBLE else View.GONE
            view.findViewById<TextView>(R.id.sizeTv).text = if (material.isVertical) "竖屏" else "横屏"
            if (material.isVideo) {
                view.findViewById<TextView>(R.id.durationTv).apply {
                    visibility = View.VISIBLE
                    // The stored duration is divided by 1000 before DateUtils formats it.
                    text = DateUtils.formatDuration(material.duration.div(1000), false)
                }
            } else {
                view.findViewById<TextView>(R.id.durationTv).visibility = View.GONE
            }

            view.setOnClickListener {
                when {
                    material.isVideo -> VideoSimplePlayerActivity.start(material.path)
                    else -> ImageViewerLauncher.showImage(material.path)
                }
            }

            view.findViewById<FrameLayout>(R.id.selectFl).setOnClickListener {
                // A false result leaves both the flag and the marker unchanged. On true, the
                // marker is shown directly instead of rebinding the view.
                if (onMaterialClick(material)) {
                    material.selected = true
                    view.findViewById<View>(R.id.selectedView).visibility = View.VISIBLE
                }
            }
        }
    }
}
