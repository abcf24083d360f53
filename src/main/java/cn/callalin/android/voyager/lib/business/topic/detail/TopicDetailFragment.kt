/*
 * Shows one topic as a collapsing header above a paged list of that topic's moments, with a
 * mission entry row added at the top of the first page when the topic has one. requestPage gets
 * each page from TopicListLoader, then posts a TopicHeaderUpdater through runIfAlive so the header
 * and publish button are bound once the topic arrives. The app bar's offset listener switches the
 * header between transparent and title styles past a threshold derived from screen width. On no
 * data, an inline error view created as a recycler header is shown in place of the base error
 * view. Tapping a row opens the moment, its video, or the mission link.
 */
package cn.callalin.android.voyager.lib.business.topic.detail

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.route.RouterFacade
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedBaseViewModel
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedMissionEntryViewModel
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedMomentViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem
import cn.callalin.android.voyager.lib.business.moment.detail.MomentDetailActivity
import cn.callalin.android.voyager.lib.business.moment.itemtype.MomentListFragment
import cn.callalin.android.voyager.lib.business.moment.publish.PublishButton
import cn.callalin.android.voyager.lib.business.moment.video.MomentVideoActivity
import cn.callalin.android.voyager.lib.business.moment.video.repository.VideoSingleModelRepository
import cn.callalin.android.voyager.lib.business.topic.detail.header.TopicHeaderPresenter
import cn.callalin.android.voyager.lib.business.topic.list.item.TopicItem
import cn.callalin.android.voyager.lib.framework.route.RecyclerViewClickBinder
import cn.callalin.android.voyager.lib.framework.widget.ErrorViewContainer
import cn.callalin.android.voyager.lib.framework.widget.NestAppBarLayout
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.StatusBarHelper

class TopicDetailFragment : MomentListFragment(), RecyclerViewClickBinder.ItemClickListener {

    /**
     * Topic id read from the arguments in onCreate; used for every page request.
     */
    private var entityId: Long = 0
    /**
     * Assigned in initView; TopicHeaderUpdater and the app bar listener both call into it.
     */
    internal lateinit var header: TopicHeaderPresenter
    private var topicLoader: TopicListLoader? = null
    /**
     * Positive distance the app bar has scrolled, the negated offset reported by the listener.
     */
    private var scrollOffset = 0
    /**
     * Scroll distance past which the title style applies: 230/375 of the screen width minus 72dp,
     * e.g. a 1080px screen at density 3 gives 1080*230/375 = 662 minus 216 = 446px.
     */
    private val collapseThreshold = DisplayUtils.getScreenWidth() * 230 / 375 - DisplayUtils.dpToPx(72f)
    /**
     * Created in createHeaderView and shown or collapsed only through setErrorViewVisible.
     */
    private var headerErrorView: ErrorViewContainer? = null

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__topic_detail_fragment
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The bundle must be present, as start() supplies it; a missing bundle throws here.
        this.entityId = arguments!!.getLong(KEY_ENTITY_ID)
        topicLoader = TopicListLoader(this)
    }

    override fun initView(contentView: View) {
        super.initView(contentView)
        recyclerView.setPadding(DisplayUtils.dpToPx(15f), 0, DisplayUtils.dpToPx(15f), 0)

        requireView().findViewById<NestAppBarLayout>(R.id.appBar).addOnOffsetChangedListener { _, i ->
            scrollOffset = -i
            if (scrollOffset > collapseThreshold) {
                header.applyTitleStyle()
            } else {
                header.applyTransparentStyle()
            }
        }
        header = TopicHeaderPresenter(
            this,
            requireView().findViewById<LinearLayout>(R.id.titleLayout), requireView().findViewById<LinearLayout>(R.id.headLayout)
        )
        header.bindClickListeners()

        // Routes row taps to onItemClick; the binding is removed in onDestroy.
        RecyclerViewClickBinder.bind(recyclerView).setItemClickListener(this)
        StatusBarHelper.setStatusBarWhite(activity)
    }

    override fun createHeaderView(): View {
        // Inflated without attaching, so the recycler's header handling adds it to the list.
        headerErrorView = LayoutInflater.from(context).inflate(R.layout.vyg__base_view_error, this.recyclerView, false) as ErrorViewContainer
        headerErrorView!!.setPadding(0, DisplayUtils.dpToPx(40f), 0, 0)
        headerErrorView!!.set(getString(R.string.vyg__no_data))
        return headerErrorView!!
    }

    override fun onItemClick(recyclerView: RecyclerView?, i: Int, view: View?) {
        // Adapter positions count one leading row plus headerCount headers before the items, e.g.
        // with one header position 2 is item 0 and position 1 gives index -1.
        val index = i - 1 - headerCount
        if (index >= 0 && index < adapter.items.size) {
            val baseItemViewModel = adapter.items[index] as VygBaseItemViewModel?
            if (baseItemViewModel is FeedMomentViewModel) {
                val moment = baseItemViewModel.moment
                // A moment with a video opens the video player around a new landscape-video view
                // model wrapping an empty FeedItem; any other moment opens its detail page by id.
                if (moment.video != null) {
                    MomentVideoActivity.launch(
                        VideoSingleModelRepository(
                            FeedMomentViewModel(
                                VygBaseItemViewModel.Type.MOMENT_VIDEO_LAND,
                                FeedItem(),
                                moment
                            )
                        )
                    )
                } else {
                    MomentDetailActivity.start(moment.momentId)
                }
            } else if (baseItemViewModel is FeedMissionEntryViewModel) {
                RouterFacade.openUrl(baseItemViewModel.missionEntrance.navProtocol)
            }
        } else if (index == -1) {
            // A tap on the row just before the first item restarts loading from the first page.
            this.startInitialLoad()
        }
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestPage(pageModel: PageModel): List<FeedBaseViewModel>? {
        // Called by the base class for each page; the loader fetches the topic only for the first
        // page, so topicItem is null on later pages.
        val topicPageResult = topicLoader!!.loadTopicPage(pageModel, this.entityId)
        val topicItem = topicPageResult.topicItem
        // The mission entry goes to index 0 only on the first page, creating the list when the
        // moments call returned none.
        if (pageModel.isFirstPage && topicItem != null) {
            topicItem.missionEntrance?.let {
                val vciliModel = FeedMissionEntryViewModel(VygBaseItemViewModel.Type.TOPIC_CHALLENGE_LIST_ITEM, FeedItem(), it)
                if (topicPageResult.feedList == null) {
                    topicPageResult.feedList = ArrayList()
                }
                topicPageResult.feedList!!.add(0, vciliModel)
            }
        }
        if (topicItem != null) {
            // Header binding is posted through runIfAlive instead of being done here, and with
            // topicItem set only on the first page it runs once per load from the start.
            runIfAlive(TopicHeaderUpdater(topicItem, this))
        }

        return topicPageResult.feedList
    }

    override fun showNoData() {
        super.showNoData()
        // Hides the base error view and keeps the list visible so the inline header error view
        // shows instead.
        errorView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        setErrorViewVisible(true)
    }

    override fun showContent() {
        super.showContent()
        setErrorViewVisible(false)
    }

    private fun setErrorViewVisible(toBeVisible: Boolean) {
        val rcvLayoutParams = headerErrorView?.layoutParams
        if (toBeVisible) {
            headerErrorView?.visibility = View.VISIBLE
            rcvLayoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            headerErrorView?.visibility = View.GONE
            // When hidden the row is also shrunk to a height of 1; nothing changes if
            // createHeaderView has not run yet.
            rcvLayoutParams?.height = 1
        }
    }

    /**
     * Called by TopicHeaderUpdater once the topic is known; hands the topic to the publish button
     * and shows it.
     */
    internal fun bindPublishButton(item: TopicItem) {
        requireView().findViewById<PublishButton>(R.id.publishIv).topicItem = item

        requireView().findViewById<PublishButton>(R.id.publishIv).visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        RecyclerViewClickBinder.unbind(recyclerView)
    }

    override fun getStatName(): String {
        return "话题详情"
    }

    companion object {
        private const val KEY_ENTITY_ID = "key_entity_id"

        @JvmStatic
        fun start(entityId: Long) {
            val bundle = Bundle()
            bundle.putLong(KEY_ENTITY_ID, entityId)

            FragmentContainerActivity.launch(
                FragmentContainerActivity.PageParam()
                    .fragmentClass(TopicDetailFragment::class.java.name)
                    .isFitsSystemWindow(true)
                    .stateName("话题详情")
                    .extras(bundle)
            )
        }
    }

}
