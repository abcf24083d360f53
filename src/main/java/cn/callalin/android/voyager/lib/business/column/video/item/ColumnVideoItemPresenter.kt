/*
 * Binds one column video row: loads a rounded cover with a placeholder, shows or hides the title
 * and description by their content, colours them by selection, and attaches a click that opens the
 * video detail screen. ColumnVideoItemViewModel supplies the ColumnListModel and the isSelected
 * flag, and each bind resets every view property it touches.
 */
package cn.callalin.android.voyager.lib.business.column.video.item

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View

import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.column.list.ColumnListModel
import cn.callalin.android.voyager.lib.business.column.video.VideoDetailActivity
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.util.DisplayUtils
import kotlinx.android.synthetic.main.vyg__column_video_item.view.*

class ColumnVideoItemPresenter(ui: ColumnVideoItemUI)
    : BaseItemPresenter<ColumnVideoItemUI, ColumnVideoItemViewModel>(ui) {

    override fun bindModel(viewModel: ColumnVideoItemViewModel) {
        super.bindModel(viewModel)
        val columnVideo = viewModel.columnVideo
        with(view.itemView) {
            AsImage.ofBitmap(columnVideo.cover)
                    .setRadius(DisplayUtils.dpToPx(8f))
                    .setPlaceholder(R.drawable.vyg__shape_dee3ea_r8)
                    .into(coverIv)

            // Visibility is set on both branches because a recycled row may still hold a previous
            // item's state. An empty title collapses the view instead of leaving a blank line.
            if (StringUtils.isNotEmpty(columnVideo.title)) {
                titleTv.visibility = View.VISIBLE
                titleTv.text = columnVideo.title
            } else {
                titleTv.visibility = View.GONE
            }

            if (StringUtils.isNotEmpty(columnVideo.description)) {
                descTv.visibility = View.VISIBLE
                descTv.text = columnVideo.description
            } else {
                descTv.visibility = View.GONE
            }

            // Colours are also set on both branches for the same recycling reason, so a row that
            // was selected before is repainted when reused.
            if (viewModel.isSelected) {
                titleTv.setTextColor(ContextCompat.getColor(this@ColumnVideoItemPresenter.context, R.color.vyg__FF3140))
                descTv.setTextColor(Color.parseColor("#99FF3140"))
            } else {
                titleTv.setTextColor(ContextCompat.getColor(this@ColumnVideoItemPresenter.context, R.color.vyg__font_363a3e))
                descTv.setTextColor(ContextCompat.getColor(this@ColumnVideoItemPresenter.context, R.color.vyg__A0A9B9))
            }

            // A new listener is attached on every bind and captures this view model and item, so a
            // reused row never opens an earlier row's video.
            setOnClickListener(ColumnVideoClickListener(viewModel, columnVideo))
        }
    }

    private class ColumnVideoClickListener(private val viewModel: ColumnVideoItemViewModel,
                                           private val columnVideo: ColumnListModel)
        : View.OnClickListener {

        override fun onClick(view: View) {
            // Tapping the selected row does nothing; only other rows start VideoDetailActivity
            // with their videoId.
            if (!viewModel.isSelected) {
                VideoDetailActivity.start(columnVideo.videoId)
            }
        }
    }
}
