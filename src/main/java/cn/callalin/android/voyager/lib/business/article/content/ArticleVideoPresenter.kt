/*
 * Binds one video item inside an article. It sizes and loads the cover image, shows or hides the
 * description, and opens a simple player when the cover is tapped. bind calls bindCover first, and
 * bindCover may write default dimensions back into the view model. Because of that write, later
 * reads of width and height, including those in future binds, see the defaults.
 */
package cn.callalin.android.voyager.lib.business.article.content

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.article.viewmodel.ArticleVideoViewModel
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.media.video.play.VideoSimplePlayerActivity
import cn.callalin.android.voyager.lib.framework.widget.ScaleFrameLayout
import cn.callalin.android.voyager.lib.util.DisplayUtils

internal class ArticleVideoPresenter(ui: ArticleVideoHolder) :
    BaseItemPresenter<ArticleVideoHolder, ArticleVideoViewModel>(ui) {

    override fun bind(viewModel: ArticleVideoViewModel, position: Int) {
        super.bind(viewModel, position)
        bindCover(viewModel, position)
        // A null, empty or whitespace-only description hides the text view entirely.
        if (viewModel.articleContentVideo.description.isNullOrBlank()) {
            ui.itemView.findViewById<TextView>(R.id.videoDes).visibility = View.GONE
        } else {
            ui.itemView.findViewById<TextView>(R.id.videoDes).visibility = View.VISIBLE
            ui.itemView.findViewById<TextView>(R.id.videoDes).text = viewModel.articleContentVideo.description
        }
        ui.itemView.findViewById<ScaleFrameLayout>(R.id.articleVideoCoverLayout)
            .setOnClickListener {
                // A null url makes the tap do nothing.
                viewModel.articleContentVideo.url?.let { url ->
                    VideoSimplePlayerActivity.start(url)
                }
            }
    }

    private fun bindCover(model: ArticleVideoViewModel, position: Int) {
        // A zero width or height is replaced with 335x206 in the model itself. This also keeps the
        // aspect calculation below from dividing by zero.
        if (model.articleContentVideo.width == 0 || model.articleContentVideo.height == 0) {
            model.articleContentVideo.width = 335
            model.articleContentVideo.height = 206

        }
        ui.itemView.findViewById<ScaleFrameLayout>(R.id.articleVideoCoverLayout)
            .setScale(model.articleContentVideo.width.toFloat(), model.articleContentVideo.height.toFloat())
        // The usable width is the screen width minus 20dp of margin on each side.
        var screenWidth = DisplayUtils.getScreenWidth() - (DisplayUtils.dpToPx(20f) * 2)
        // For example, with 1000px usable and a 1920x1080 video, the height is 1000*1080/1920 =
        // 562.5, which is truncated to 562 below.
        val aspectRatio = screenWidth.toFloat() * model.articleContentVideo.height / model.articleContentVideo.width
        // A video wider than the usable width is scaled down to that width, keeping its ratio.
        // Otherwise it keeps its native size, and screenWidth is reset to the video width; a
        // 300x200 video loads at 300x200.
        var screenHeight = when {
            model.articleContentVideo.width > screenWidth -> aspectRatio.toInt()
            else -> model.articleContentVideo.height.also { screenWidth = model.articleContentVideo.width }
        }
        // The default image color is set as the background behind the cover.
        ui.itemView.findViewById<ImageView>(R.id.imgVideoCover).setBackgroundResource(R.color.vyg__image_default)
        // The cover is requested from the video url at the size computed above.
        AsImage.ofBitmap(model.articleContentVideo.url)
            .setSize(screenWidth, screenHeight)
            .into(ui.itemView.findViewById(R.id.imgVideoCover))
    }
}
