/*
 * Shows a list of column videos in an overlay that is added to the given ViewGroup, and marks the
 * entry that matches the active video. bindData rebuilds the shared items list from the models.
 * show inflates the overlay the first time it is called, then makes it visible and hands the list
 * to the adapter again. hide sets the overlay to GONE, and the close icon calls it too. The nested
 * adapter maps each view type to an item UI and a matching presenter.
 */
package cn.callalin.android.voyager.lib.business.column.video.presenter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.holder.UnrecognizedItemViewHolder
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel.Type
import cn.callalin.android.voyager.lib.business.column.list.ColumnListModel
import cn.callalin.android.voyager.lib.business.column.video.item.ColumnVideoItemPresenter
import cn.callalin.android.voyager.lib.business.column.video.item.ColumnVideoItemUI
import cn.callalin.android.voyager.lib.business.column.video.item.ColumnVideoItemViewModel
import cn.callalin.android.voyager.lib.business.column.video.model.ColumnVideo
import cn.callalin.android.voyager.lib.util.DisplayUtils

class ColumnVideoListPresenter(private val viewGroup: ViewGroup) {

    private val context: Context = this.viewGroup.context
    private var contentView: View? = null
    private var adapter: BaseItemAdapter<VygBaseItemViewModel>? = null
    // Top padding scaled from a 375 x 230 design to the screen width
    private val paddingTop: Int = DisplayUtils.getScreenWidth() * 230 / 375
    /**
     * One list object is kept for the presenter's whole life; bindData refills it and show passes
     * it to the adapter.
     */
    private val items = mutableListOf<VygBaseItemViewModel>()

    /**
     * A null models list leaves items empty, so the overlay shows no rows after the next show.
     */
    fun bindData(video: ColumnVideo, models: List<ColumnListModel>?) {
        this.items.clear()
        models?.forEach {
            // Each row records whether it is the video passed in, so exactly the matching rows are
            // flagged.
            this.items.add(ColumnVideoItemViewModel(it, isSameVideo(video, it)))
        }
    }

    fun show() {
        // The overlay is built once; after that contentView is non-null, so repeated calls never
        // add it to viewGroup a second time.
        if (contentView == null) {
            createView()
        }
        contentView?.visibility = View.VISIBLE
        // The list is reassigned on every show, so rows rebuilt by bindData since the last show
        // reach the adapter.
        adapter?.items = items
    }

    fun hide() {
        contentView?.visibility = View.GONE
    }

    private fun createView() {
        // attachToRoot is false, so the padding and listeners are set before the view is added
        // explicitly at the end.
        contentView = LayoutInflater.from(context).inflate(R.layout.vyg__column_video_list, viewGroup, false)
        contentView!!.setPadding(0, paddingTop, 0, 0)
        contentView!!.findViewById<ImageView>(R.id.closeIv).setOnClickListener {
            hide()
        }
        contentView!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        adapter = ColumnVideoAdapter()
        contentView!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter?.items = items
        viewGroup.addView(contentView)
    }

    class ColumnVideoAdapter : BaseItemAdapter<VygBaseItemViewModel>() {

        override fun createCustomItemView(viewGroup: ViewGroup, viewType: Int): ItemView? {
            // viewType is used as an index into Type.values(), so it must be a valid ordinal or
            // this throws an index error.
            return when(Type.values()[viewType]) {
                Type.COLUMN_VIDEO_ITEM -> ColumnVideoItemUI(viewGroup)
                else -> UnrecognizedItemViewHolder(viewGroup)
            }
        }

        override fun createCustomPresenter(holder: ItemView?, viewType: Int): BaseItemPresenter<*, *>? {
            return when(Type.values()[viewType]) {
                // The cast relies on the holder coming from createCustomItemView for the same view
                // type.
                Type.COLUMN_VIDEO_ITEM -> ColumnVideoItemPresenter(holder as ColumnVideoItemUI)
                else -> null
            }
        }
    }

    /**
     * Returns false when activeVideo is null; otherwise a model with videoId 7 matches only an
     * active video whose videoId is also 7.
     */
    private fun isSameVideo(activeVideo: ColumnVideo?, model: ColumnListModel): Boolean {
        val activeVideoId = model.videoId
        return activeVideo != null && activeVideoId == activeVideo.videoId
    }
}
