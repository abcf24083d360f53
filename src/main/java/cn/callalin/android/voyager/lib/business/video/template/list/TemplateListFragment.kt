/*
 * Shows a paginated list of video templates under a row of category tags, and plays the video of a
 * visible item through one ListPlayerManager. A first-page requestData builds the tags once and
 * schedules a play shortly after, and every scroll that comes to rest plays again. Tapping a tag
 * stores its id in categoryId, restyles the tags and calls refresh, so the next requestData
 * filters by that id. The player follows the fragment's resume, pause and destroy callbacks, and
 * an ExitEvent from EventBus finishes the activity.
 */
package cn.callalin.android.voyager.lib.business.video.template.list

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.moment.video.helper.ListPlayerManager
import cn.callalin.android.voyager.lib.business.topic.list.item.TopicItem
import cn.callalin.android.voyager.lib.business.video.template.list.item.TemplateDataViewHolder
import cn.callalin.android.voyager.lib.business.video.template.list.item.TemplateDataViewModel
import cn.callalin.android.voyager.lib.business.video.template.list.item.TemplateVideoItem
import cn.callalin.android.voyager.lib.framework.event.ExitEvent
import cn.callalin.android.voyager.lib.framework.share.ShareHelper
import cn.callalin.android.voyager.lib.framework.stat.EventTracker
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.PrefsUtils
import cn.callalin.android.voyager.lib.util.StatusBarHelper

import de.greenrobot.event.EventBus

import kotlinx.android.synthetic.main.vyg__template_list_fragment.*

class TemplateListFragment : VygPaginationFragment<VygBaseItemViewModel>() {
    private val logTag = "TemplateListFragment"
    // One drawable is shared by whichever tag is selected, and its corner radius is set on it in
    // place each time a tag is built.
    private val selectedDrawable by lazy {
        GradientDrawable().apply { setColor(Color.parseColor("#50e3c2")) }
    }

    private val playerManager = ListPlayerManager()
    // Read once from arguments. It is null when the argument is absent or is not a TopicItem, and
    // it is passed to every item view model.
    private val topicItem by lazy { arguments?.getSerializable("KEY_TOPIC") as? TopicItem }
    // Set after the first first-page load, so later refreshes keep the existing tag views instead
    // of rebuilding them.
    private var tagsBuilt = false
    // Zero means no category filter, because TemplateApi sends categoryId only when it is
    // positive.
    private var categoryId = 0L
    // The tag currently styled as selected, so updateSelectedTag can give it back its gradient
    // before highlighting the new one.
    private var selectedTagView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.applyStatusBar(activity, Color.parseColor("#1A1D22"), false)
        playerManager.setActivity(activity)
        EventBus.getDefault().register(this)
        EventTracker.track("视频模版列表页-pv")
        EventTracker.trackAsync("视频模版列表页-uv")
    }

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__template_list_fragment
    }

    override fun showPlaceholderOnEmpty(): Boolean {
        return true
    }

    override fun initView(contentView: View?) {
        super.initView(contentView)
        backIv
            .setOnClickListener { goBack() }
            .also {
                shareTv
                    .setOnClickListener(ShareClickListener)
                updateShareButton()
            }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var hasScrolled = false
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The preference defaults to true, so only the first downward scroll clears it and
                // rebinds the first item.
                if (dy > 0 && PrefsUtils.getBoolean("key_template_select", true)) {
                    PrefsUtils.putBoolean("key_template_select", false)
                    updateItem(0, adapter.dataList.first())
                }
                // Records any movement, so the idle callback below plays only after a real scroll.
                if ((dx != 0) || (dy != 0)) {
                    hasScrolled = true
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE && hasScrolled) {
                    hasScrolled = false
                    playVisibleItem()
                }
            }
        })
    }

    private fun updateShareButton() {
        // The hint shows until its 3-second timer fires on a live fragment, which clears the key
        // so later visits hide it at once.
        if (PrefsUtils.getBoolean("key_template_share", true)) {
            shareIv.apply {
                visibility = View.VISIBLE
                postDelayed({
                    // The fragment may be gone after 3 seconds, so the view and the preference are
                    // touched only while it is still attached.
                    if (!isDestroyedOrDetached()) {
                        shareIv?.visibility = View.GONE
                        PrefsUtils.putBoolean("key_template_share", false)
                    }
                }, 3000)
            }
        } else {
            shareIv.apply {
                visibility = View.GONE
            }
        }
    }

    private fun playVisibleItem() {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        // Prefers the first fully visible row. A result of -1 means none is fully visible, so it
        // falls back to the first partly visible row.
        var index = layoutManager.findFirstCompletelyVisibleItemPosition()
        if (index == -1) {
            index = layoutManager.findFirstVisibleItemPosition()
        }
        LogUtils.info(logTag, "current index = $index")
        if (index >= 0) {
            // Steps back one position, clamped at 0. For example, a first visible row of 3 plays
            // item 2, and a row of 0 plays item 0.
            index = Math.max(0, index - 1)
            val items = adapter.dataList
            // Only TemplateDataViewModel items play, and any other item type at that index is
            // skipped.
            if (items != null && items.size > index) {
                (items[index] as? TemplateDataViewModel)
                    ?.let { model ->
                        ToastUtils.post(PlayRunnable(index, model))
                    }
            }
        }
    }

    private inner class PlayRunnable(
        private val index: Int,
        private val model: TemplateDataViewModel
    ) : Runnable {
        override fun run() {
            // The runnable runs later, so it first checks that the fragment is still alive.
            // userVisibleHint is passed through to play.
            if (!isDestroyedOrDetached()) {
                model.data.videoUrl
                    .also {
                        playerManager.setVideoUrl(it)
                        playerManager.play(it, index, userVisibleHint)
                    }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        playerManager.resume()
    }

    override fun onPause() {
        super.onPause()
        playerManager.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        playerManager.destroy()
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestData(pageModel: PageModel): MutableList<VygBaseItemViewModel> {
        // Filters by the current categoryId, which a tag click sets just before calling refresh.
        val data = TemplateApi().fetchTemplates(pageModel, categoryId)
        val viewModels = ArrayList<VygBaseItemViewModel>()
        // First-page UI work goes through runIfAlive. The play call is delayed 100 ms so that it
        // reads positions after the list has had time to update.
        if (pageModel.isFirstPage) {
            runIfAlive {
                buildCategoryTags(data.categories)
            }
            runIfAliveDelayed(Runnable {
                playVisibleItem()
            }, 100)
        }
        // A null itemList returns an empty list.
        data.itemList
                ?.forEach {
                    viewModels.add(TemplateDataViewModel(it, topicItem))
                }
        return viewModels
    }

    private fun buildCategoryTags(categories: List<TemplateCategory>?) {
        // tagsBuilt is set even when the categories are empty, so an empty first response keeps
        // the tags hidden for the life of the fragment.
        if (tagsBuilt) return
        if (CollectionUtils.isEmpty(categories)) {
            tags.visibility = View.GONE
        } else {
            tags.visibility = View.VISIBLE
            tags
                    .apply {
                        setLineSpacing(DisplayUtils.dpToPx(16f))
                        setColumnSpacing(DisplayUtils.dpToPx(20f))
                    }
                    .removeAllViews()

            categories?.forEach { category ->
                val tagView = TextView(context).apply {
                    setPadding(DisplayUtils.dpToPx(16f), 0, DisplayUtils.dpToPx(16f), 0)
                    textSize = 14f
                    text = category.name
                    gravity = Gravity.CENTER
                    // The tag whose id equals categoryId gets the shared selected drawable and
                    // dark text, and it becomes selectedTagView.
                    val tagBg = if (categoryId == category.categoryId) {
                        selectedTagView = this
                        selectedTagView?.setTextColor(Color.parseColor("#363a3e"))
                        selectedDrawable
                    } else {
                        setTextColor(Color.parseColor("#ffffff"))
                        createTagBackground(category)
                    }
                    // The radius is set on whichever drawable was chosen, including the shared
                    // selectedDrawable.
                    tagBg.cornerRadius = (DisplayUtils.dpToPx(16f /* corner radius in dp */).toFloat())
                    background = tagBg
                    setOnClickListener(CategoryClickListener(category))
                    // The category is stored as the view's tag so that updateSelectedTag can match
                    // views by id.
                    tag = category
                }
                tags
                        .addView(tagView, ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                DisplayUtils.dpToPx(32f)
                        ))
            }
        }
        tagsBuilt = true
    }

    // Restores the old selected tag's gradient and white text from its stored category, then scans
    // the tag views for the first one whose category id equals categoryId and gives it the
    // selected look. If no view matches, selectedTagView keeps pointing at the old view, which is
    // no longer highlighted.
    private fun updateSelectedTag() {
        (selectedTagView?.tag as? TemplateCategory)
                ?.also {
                    selectedTagView?.background = createTagBackground(it)
                            .also { it.cornerRadius = (DisplayUtils.dpToPx(16f).toFloat()) }
                    selectedTagView?.setTextColor(Color.parseColor("#ffffff"))
                }
        val count = tags.childCount
        for (index in 0 until count) {
            val tagView = tags.getChildAt(index) as? TextView
            val data = tagView?.tag as? TemplateCategory
            if (data?.categoryId == categoryId) {
                tagView.background = selectedDrawable
                tagView.setTextColor(Color.parseColor("#363a3e"))
                selectedTagView = tagView
                break
            }
        }
    }

    private fun createTagBackground(category: TemplateCategory): GradientDrawable {
        // Color.parseColor throws on a malformed or missing server color, and any exception falls
        // back to a fixed two-color gradient.
        return try {
            GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    intArrayOf(Color.parseColor(category.startColor), Color.parseColor(category.endColor))
            )
        } catch (e: Exception) {
            GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    intArrayOf(Color.parseColor("#1AFAD961"), Color.parseColor("#1AF76B1C"))
            )
        }
    }

    override fun createAdapter(): BaseItemAdapter<*> {
        return TemplateAdapter().also {
            // Item clicks and retry clicks both call refresh, which reloads with the current
            // categoryId.
            it.setItemClickListener(View.OnClickListener { refresh() })
            it.setRetryClickListener(View.OnClickListener { refresh() })
        }
    }

    // EventBus calls this on the main thread for each ExitEvent posted while the fragment is
    // registered, and it closes the host activity.
    fun onEventMainThread(event: ExitEvent) {
        finishActivity()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    class TemplateAdapter : BaseItemAdapter<VygBaseItemViewModel>() {
        override fun createCustomItemView(parent: ViewGroup, viewType: Int): ItemView? {
            // Every custom view type gets a TemplateDataViewHolder, and createCustomPresenter
            // casts to that type, so the two methods must stay in step.
            return TemplateDataViewHolder(parent)
        }

        override fun createCustomPresenter(itemView: ItemView, viewType: Int): BaseItemPresenter<*, *> {
            return TemplateVideoItem(itemView as TemplateDataViewHolder)
        }
    }

    // A singleton listener, because sharing needs nothing from the fragment.
    private object ShareClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            ShareHelper.shareVideoTemplate()
        }
    }

    private inner class CategoryClickListener(
            private val category: TemplateCategory
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            // Tapping the already selected tag does nothing. Otherwise the id is stored before
            // refresh so that requestData uses it.
            if (categoryId != category.categoryId) {
                categoryId = category.categoryId
                updateSelectedTag()
                refresh()
            }
        }
    }
}
