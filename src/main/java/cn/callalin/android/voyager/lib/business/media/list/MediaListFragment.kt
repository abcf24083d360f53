/*
 * Shows a two-column grid of mixed image and video items. The data, title and refresh rules all
 * come from a MediaListRepository. launch stores the repository in the fragment arguments and
 * opens the fragment in FragmentContainerActivity, and the repository property reads it back
 * lazily. The pagination base class calls requestData for each page, and MediaItemAdapter maps
 * each view type to a view and presenter. Clicks come through RecyclerViewClickBinder, bound in
 * initView and unbound in onDestroyView: images open the viewer over every image in the list, and
 * videos start the simple player.
 */
package cn.callalin.android.voyager.lib.business.media.list

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.media.detail.ImageDetailInfo
import cn.callalin.android.voyager.lib.business.media.detail.ImageViewerLauncher
import cn.callalin.android.voyager.lib.business.media.list.item.ImageItemHolder
import cn.callalin.android.voyager.lib.business.media.list.item.ImageItemUi
import cn.callalin.android.voyager.lib.business.media.list.item.VideoItemHolder
import cn.callalin.android.voyager.lib.business.media.list.item.VideoItemUi
import cn.callalin.android.voyager.lib.business.media.list.model.ImageItemViewModel
import cn.callalin.android.voyager.lib.business.media.list.model.VideoItemViewModel
import cn.callalin.android.voyager.lib.business.media.list.repository.MediaListRepository
import cn.callalin.android.voyager.lib.framework.media.video.play.VideoSimplePlayerActivity
import cn.callalin.android.voyager.lib.framework.route.RecyclerViewClickBinder
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar
import cn.callalin.android.voyager.lib.util.DisplayUtils

class MediaListFragment : VygPaginationFragment<VygBaseItemViewModel>(), RecyclerViewClickBinder.ItemClickListener {

    companion object {
        fun launch(repository: MediaListRepository) {
            val bundle = Bundle().apply {
                // This key must match the one the repository property reads back.
                putSerializable("key_repository", repository)
            }
            FragmentContainerActivity.launch(FragmentContainerActivity.PageParam()
                    .fragmentClass(MediaListFragment::class.java.name)
                    .stateName("媒体列表")
                    .extras(bundle))
        }
    }

    val repository: MediaListRepository by lazy {
        // Throws if the fragment was created without arguments or without a repository under this
        // key. launch is the path that supplies both.
        arguments!!.getSerializable("key_repository") as MediaListRepository
    }

    override fun getHeaderLayoutId(): Int {
        return R.layout.vyg__common_custom_toolbar
    }

    override fun initView(view: View?) {
        super.initView(view)
        getView()!!.findViewById<CommonToolBar>(R.id.common_toolbar)
                .setTitle(repository.title)
        getView()!!.findViewById<CommonToolBar>(R.id.common_toolbar)
                .setLeftIconClickListener(View.OnClickListener { finishActivity() })

        // Uses 15dp padding at the sides, 5dp at the top and none at the bottom. With clipping
        // off, items scroll through the padding instead of being cut at its edge.
        recyclerView.setPadding(DisplayUtils.dpToPx(15F), DisplayUtils.dpToPx(5F),
                DisplayUtils.dpToPx(15F), 0)
        recyclerView.setClipToPadding(false)

        RecyclerViewClickBinder.bind(recyclerView).setItemClickListener(this@MediaListFragment)
    }

    override fun onItemClick(recyclerView: RecyclerView?, position: Int, view: View?) {
        val index = position - 1 // header占了一格
        // A tap on the header row gives a negative index and is ignored.
        if (index < 0) {
            return
        }
        val data = adapter.dataList[index]
        if (data is ImageItemViewModel) {
            val imageList = mutableListOf<ImageDetailInfo>()
            // imageIndex maps the tapped row into the images-only list. Example: with data [image,
            // video, image], a tap at adapter position 3 gives index 2. The video is skipped, so
            // the viewer gets two images and opens at index 1.
            var imageIndex = 0
            adapter.dataList.forEachIndexed { itemIndex, item ->
                // 混合列表中的视频项不进入图片浏览
                if (item !is ImageItemViewModel) {
                    return@forEachIndexed
                }
                if (itemIndex == index) {
                    imageIndex = imageList.size
                }
                // Only the list and detail URLs are set, and either may be null when the feed item
                // lacks that size.
                imageList.add(ImageDetailInfo().also {
                    it.list = item.feedImageItem.list?.url
                    it.detail = item.feedImageItem.detail?.url
                })
            }
            // Download is shown and delete is hidden. No callback is passed, so the viewer starts
            // without waiting for a result.
            ImageViewerLauncher.showImages(imageIndex, imageList, true)
        } else if (data is VideoItemViewModel) {
            // Only the tapped video's URL is passed to the player.
            VideoSimplePlayerActivity.start(data.feedVideo.url)
        }
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(context, 2)
    }

    override fun createAdapter(): BaseItemAdapter<*> {
        return MediaItemAdapter()
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestData(pageModel: PageModel): List<VygBaseItemViewModel>? {
        return repository.loadData(pageModel)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the bind in initView, so each created view is bound once and released with
        // it.
        RecyclerViewClickBinder.unbind(recyclerView)
    }

    override fun isPullRefreshEnabled(): Boolean {
        // Both paging switches are read from the repository on every call rather than cached.
        return repository.canPullRefresh
    }

    override fun isLoadMoreEnabled(): Boolean {
        return repository.canLoadMore
    }

    override fun getStatName(): String {
        return "图片视频混合列表"
    }

    /**
     * Maps the two media view types to UI and presenter pairs. Any other view type returns null
     * from both methods.
     */
    class MediaItemAdapter: BaseItemAdapter<ImageItemViewModel>() {

        override fun createCustomItemView(viewGroup: ViewGroup, viewType: Int): ItemView? {
            if (viewType == VygBaseItemViewModel.Type.MEDIA_LIST_IMAGE.ordinal) {
                return ImageItemUi(viewGroup)
            } else if (viewType == VygBaseItemViewModel.Type.MEDIA_LIST_VIDEO.ordinal) {
                return VideoItemUi(viewGroup)
            }
            return null
        }

        override fun createCustomPresenter(view: ItemView, viewType: Int): BaseItemPresenter<*, *>? {
            // Must use the same type test as createCustomItemView, because the casts assume the
            // view was created there for this type.
            if (viewType == VygBaseItemViewModel.Type.MEDIA_LIST_IMAGE.ordinal) {
                return ImageItemHolder(view as ImageItemUi)
            } else if (viewType == VygBaseItemViewModel.Type.MEDIA_LIST_VIDEO.ordinal) {
                return VideoItemHolder(view as VideoItemUi)
            }
            return null
        }
    }
}
