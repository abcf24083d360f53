/*
 * Shows a paged three-column grid of media items, either videos or not depending on an argument
 * flag, loaded from an activity-scoped MaterialViewModel for an optional folder. Taps in the
 * adapter go to that shared view model, which emits selection events. The fragment applies only
 * events for its own media type and replaces the item at the given position. requestData reads the
 * folder on each page request, so setFolder affects later loads.
 */
package cn.callalin.android.voyager.lib.business.video.material

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.business.video.material.item.MaterialItemViewModel

class MaterialFragment : VygPaginationFragment<MaterialItemViewModel>() {

    private lateinit var viewModel: MaterialViewModel
    private var folder: FolderItem? = null
    /**
     * Defaults to true when arguments or the key are missing, so an instance not built by
     * newInstance acts as the video list.
     */
    private val isVideoLazy = lazy { arguments?.getBoolean(KEY_IS_VIDEO_TYPE) ?: true }
    private val isVideo by isVideoLazy

    fun setFolder(folder: FolderItem?) {
        this.folder = folder
    }

    override fun initView(view: View?) {
        super.initView(view)
        recyclerContainer.setBackgroundColor(Color.parseColor("#1a1d22"))

        // Without an animator, replacing a selected item plays no change animation.
        recyclerView.itemAnimator = null
        initViewModel()
    }

    private fun initViewModel() {
        // Scoped to the activity so sibling fragments share selection events; throws if no
        // activity is attached.
        viewModel = ViewModelProviders.of(activity!!).get(MaterialViewModel::class.java)
        viewModel.itemSelectionEvent.observe(this, Observer { triple ->
            if (triple != null && triple.first == isVideo && (triple.second > -1)) {
                triple.third?.let { updateItem(triple.second, MaterialItemViewModel(it)) }
            }
        })
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(context, 3)
    }

    override fun getPreLoadCount(): Int {
        // Scaled by the three columns so about the same number of rows remain before the next page
        // loads.
        return super.getPreLoadCount() * 3
    }

    override fun isPullRefreshEnabled(): Boolean {
        return false
    }

    override fun requestData(pageModel: PageModel): MutableList<MaterialItemViewModel> {
        val players: MutableList<MaterialItemViewModel> = mutableListOf()

        // A null result from the view model yields an empty page instead of failing.
        return (viewModel.loadMediaItems(isVideo, folder, pageModel)?.asSequence()
                ?.map { MaterialItemViewModel(it) }
                ?.toMutableList() ?: players)

    }

    override fun createAdapter(): BaseItemAdapter<MaterialItemViewModel> {
        return MaterialAdapter { item -> viewModel.selectMediaItem(item) }
    }

    companion object {
        private const val KEY_IS_VIDEO_TYPE = "key_is_video_type"
        fun newInstance(isVideo: Boolean): MaterialFragment {
            return MaterialFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(KEY_IS_VIDEO_TYPE, isVideo)
                }
            }
        }
    }

}
