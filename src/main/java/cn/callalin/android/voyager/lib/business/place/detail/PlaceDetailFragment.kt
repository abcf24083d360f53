/*
 * Shows the detail page of a single place as a RecyclerView list topped by a video header, with a
 * title bar drawn over the list. `requestData` fetches the place once, keeps it in `model` and
 * builds the rows in a fixed order (title, optional occupier billboard, base info, optional
 * challenges, routes, moments). While doing so it records tab titles and section indexes for the
 * section navigation bar. Scrolling drives the title bar style, the publish button and the nav
 * selection. Routes picked elsewhere arrive through `ChooseRouteManager` and are inserted into the
 * model. Orientation changes lock scrolling and switch the header video to fullscreen.
 */
package cn.callalin.android.voyager.lib.business.place.detail

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.ImageViewCompat
import android.support.v4.widget.Space
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import cn.callalin.android.account.data.AuthUser
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.utils.ActivityUtils
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.DeviceUtils
import cn.callalin.android.core.utils.MainThreadUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.challenge.list.item.ChallengeItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.FeedParser
import cn.callalin.android.voyager.lib.business.moment.publish.PublishButton
import cn.callalin.android.voyager.lib.business.moment.publish.PublishMomentFragment
import cn.callalin.android.voyager.lib.business.moment.video.item.presenter.VideoItemPresenter2
import cn.callalin.android.voyager.lib.business.place.detail.item.header.OccupierPresenter
import cn.callalin.android.voyager.lib.business.place.detail.item.header.PlaceBaseInfoItem
import cn.callalin.android.voyager.lib.business.place.detail.item.header.PlaceHeaderHolder
import cn.callalin.android.voyager.lib.business.place.detail.item.header.PlaceLinkChallengeItem
import cn.callalin.android.voyager.lib.business.place.detail.item.header.PlaceLinkMomentItem
import cn.callalin.android.voyager.lib.business.place.detail.item.header.PlaceLinkRouteItem
import cn.callalin.android.voyager.lib.business.place.detail.item.header.PlaceTitleItem
import cn.callalin.android.voyager.lib.business.place.detail.item.view.PlaceBaseInfoItem as PlaceDetailBaseInfoUI
import cn.callalin.android.voyager.lib.business.place.detail.item.view.PlaceChallengeItem as PlaceDetailChallengeUI
import cn.callalin.android.voyager.lib.business.place.detail.item.view.PlaceHeaderTitleItem as PlaceDetailHeadTitleUI
import cn.callalin.android.voyager.lib.business.place.detail.item.view.PlaceMomentItem as PlaceDetailLinkMomentUI
import cn.callalin.android.voyager.lib.business.place.detail.item.view.PlaceLinkRouteItem as PlaceDetailLinkRouteUI
import cn.callalin.android.voyager.lib.business.place.detail.item.view.PlaceOccupierItem as PlaceDetailOccupierInfoUI
import cn.callalin.android.voyager.lib.business.place.detail.item.viewmodel.PlaceBaseInfoViewModel
import cn.callalin.android.voyager.lib.business.place.detail.item.viewmodel.PlaceLinkChallengeViewModel
import cn.callalin.android.voyager.lib.business.place.detail.item.viewmodel.PlaceLinkMomentViewModel
import cn.callalin.android.voyager.lib.business.place.detail.item.viewmodel.PlaceLinkRouteViewModel
import cn.callalin.android.voyager.lib.business.place.detail.item.viewmodel.PlaceOccupierViewModel
import cn.callalin.android.voyager.lib.business.place.detail.item.viewmodel.PlaceTiltleViewModel
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.login.AuthUserListenerAdapter
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.share.ShareHelper
import cn.callalin.android.voyager.lib.framework.tab.CustomNavLayout
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.StatusBarHelper
import cn.callalin.android.voyager.lib.util.ToastUtils

class PlaceDetailFragment : VygPaginationFragment<VygBaseItemViewModel>() {

    /**
     * Read lazily from the fragment arguments under "key_entity_id"; it is null only when the
     * fragment has no arguments at all, and `requestData` dereferences it with `!!`.
     */
    private val placeId: Long? by lazy { arguments?.getLong("key_entity_id") }

    /**
     * Set by `requestData` from the fetch result; until then star, share, publish and route
     * handling do nothing.
     */
    private var model: PlaceDetailModel? = null
    private var presenter: PlaceDetailHelper? = null
    private var publishButton: PublishButton? = null  //发动态按钮
    /**
     * Taken from the loaded list in `onPageLoaded`; its moment count decides whether the section
     * nav bar may be shown.
     */
    private var momentViewModel: PlaceLinkMomentViewModel? = null
    private var headerHolder: PlaceHeaderHolder? = null

    /**
     * Added to a tab index to get the adapter position to scroll to. It starts at 1 and grows by
     * one for the header view, one for the title row and one for the occupier row when present.
     */
    private var positionOffset = 1
    /**
     * Tab labels, appended in the same order the section rows are added in `requestData`, so label
     * i matches section index i.
     */
    private val sectionTitles = mutableListOf<String>()
    /**
     * Maps each section row type to its tab index, handed to the helper to sync the nav selection
     * while scrolling.
     */
    private val sectionIndexes = mutableMapOf<VygBaseItemViewModel.Type, Int>()

    override fun initView(view: View?) {
        super.initView(view)
        // Stops item views from taking focus, so the list does not scroll by itself to a focused
        // child.
        recyclerView.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        recyclerView.addOnScrollListener(scrollListener)
        //发动态按钮
        publishButton = PublishButton(context!!).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    model?.run {
                        // The POI passed on to the publish screen has its name replaced by its
                        // address before launch.
                        poi?.name = poi?.address
                        val place = PlaceModel()
                        place.siteId = siteId
                        place.title = title
                        PublishMomentFragment.launchImagePublish(
                                arrayListOf(), poi = poi, place = place)
                    }
                }
            })
            // Hidden at first; `updatePublishButton` shows it only while the moments row is the
            // last visible item.
            visibility = View.GONE
        }
        val buttonSize = DisplayUtils.dpToPx(96f)
        // Pinned to the bottom-right corner of the list container, 96dp square, so it floats above
        // the rows.
        recyclerContainer.addView(publishButton,
                FrameLayout.LayoutParams(buttonSize, buttonSize).apply {
                    gravity = Gravity.RIGHT or Gravity.BOTTOM
                }
        )
        //透明状态栏
        LayoutInflater.from(context).inflate(R.layout.vyg__place_detail_title_bar, contentContainer)
        // The spacer under the title bar is sized to the status bar height, so the bar sits below
        // the transparent status bar.
        this.view!!.findViewById<Space>(R.id.spaceStatusBar).layoutParams.height = DeviceUtils.getStatusBarHeight()
        // Assigning the same params object back through the setter is what makes the view apply
        // the new height; changing the field alone does not request a new layout.
        this.view!!.findViewById<Space>(R.id.spaceStatusBar).layoutParams = this.view!!.findViewById<Space>(R.id.spaceStatusBar).layoutParams
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        // The custom manager lets `onOrientationChanged` switch vertical scrolling off in
        // landscape.
        return ScrollAbleLinearLayoutManager(context!!).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
    }

    override fun createHeaderView(): View {
        val header = LayoutInflater.from(context)
                .inflate(R.layout.vyg__place_detail_header, recyclerView, false)
        headerHolder = PlaceHeaderHolder(header)
        // The header takes the first list position, so tab targets move down by one.
        positionOffset++
        return header
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView, run by super, has inflated the title bar whose buttons initData binds.
        initData()
    }

    /**
     * Binds the title bar buttons and creates the helper. It also registers the route callback,
     * which `onDestroyView` removes again.
     */
    private fun initData() {
        view!!.findViewById<FrameLayout>(R.id.layoutBack).setOnClickListener(clickListener)
        view!!.findViewById<FrameLayout>(R.id.layoutStar).setOnClickListener(clickListener)
        view!!.findViewById<FrameLayout>(R.id.layoutShare).setOnClickListener(clickListener)
        presenter = PlaceDetailHelper()
        presenter?.setFragment(this)
        ChooseRouteManager.addCallback(routeListener)
    }

    /**
     * The nav bar is shown only when the moments row holds more than four moments. With four or
     * fewer, or no moments row, it is hidden.
     */
    private fun setupSectionNav() {
        val momentSize = momentViewModel?.momentViewModelList?.size ?: 0
        val matchSectionSize = momentViewModel != null &&
                momentViewModel?.momentViewModelList != null &&
                !momentViewModel?.momentViewModelList.isNullOrEmpty() &&
                momentSize > 4
        if (matchSectionSize) {
            view!!.findViewById<CustomNavLayout>(R.id.placeDetailNavLayout).visibility = View.VISIBLE
            // On a tab tap, the scroll listener is detached so the jump does not restyle the bar
            // or move the nav selection mid-scroll. The list then jumps to the section row 100dp
            // below the top. After 300 ms, if the fragment is still alive, it restyles the bar,
            // stops any leftover scroll and reattaches the listener.
            view!!.findViewById<CustomNavLayout>(R.id.placeDetailNavLayout).setTabs(sectionTitles, { index ->
                recyclerView.removeOnScrollListener(scrollListener)
                // Example: with header, title and occupier rows, `positionOffset` is 4, so tapping
                // tab 2 jumps to position 6 with a 100dp offset.
                val offset = DisplayUtils.dpToPx(100f)
                (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(positionOffset + index, offset)
                MainThreadUtils.postDelayed(Runnable {
                    if (!isDestroyedOrDetached()) {
                        updateTitleBarStyle()
                        recyclerView.stopScroll()
                        recyclerView.addOnScrollListener(scrollListener)
                    }
                }, 300L)
            }, 0)
        } else {
            view!!.findViewById<CustomNavLayout>(R.id.placeDetailNavLayout).visibility = View.GONE
        }
    }

    /**
     * The whole page comes from one fetch, so neither pull-to-refresh nor paging is offered.
     */
    override fun isPullRefreshEnabled() = false

    override fun isLoadMoreEnabled() = false

    override fun onPageLoaded(list: List<VygBaseItemViewModel>?, pageModel: PageModel?) {
        super.onPageLoaded(list, pageModel)
        // Null when the list has no moments row; the nav and title bar checks then treat the page
        // as having no moments.
        momentViewModel = list?.find { it is PlaceLinkMomentViewModel } as? PlaceLinkMomentViewModel
        //section导航
        setupSectionNav()
        //是否已收藏
        model?.run {
            // The star icon reflects the fetched liked state once the page is shown.
            if (liked) {
                view!!.findViewById<ImageView>(R.id.imgPlaceStar).setImageResource(R.drawable.vyg__icon_liked)
            } else {
                view!!.findViewById<ImageView>(R.id.imgPlaceStar).setImageResource(R.drawable.vyg__white_unstar)
            }
        }
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestData(pageModel: PageModel): List<VygBaseItemViewModel> =
            PlaceDetailApi().fetchDetail(placeId!!)
                    .run {
                        model = this
                        mutableListOf<VygBaseItemViewModel>().also { list ->
                            model?.run {
                                // Hands the header binding to `runIfAlive` as a task, so the
                                // header video is bound with this model only while the fragment is
                                // alive.
                                runIfAlive(PlaceDetailRefreshTask(this, this@PlaceDetailFragment, list))
                                list.add(PlaceTiltleViewModel(this))
                                positionOffset++
                                billboard?.let { occupierInfo ->
                                    val occupierViewModel = PlaceOccupierViewModel(this@run, occupierInfo)
                                    // Only entries of the occupier type are kept. The list is then
                                    // rebuilt with one extra placeholder entry marked
                                    // `noOccupierType` at the end. An empty or null list therefore
                                    // becomes a list holding just that placeholder.
                                    occupierInfo.itemList = occupierInfo.itemList?.filter { it.type == OccupierItem.TYPE_OCCUPIER }
                                    val newList = mutableListOf<OccupierItem>().apply {
                                        if (CollectionUtils.isNotEmpty(occupierInfo.itemList)) {
                                            addAll(occupierInfo.itemList!!)
                                        }
                                        // 末尾添加无占领者的占位项
                                        add(OccupierItem().apply { noOccupierType = true })
                                    }
                                    occupierInfo.itemList = newList
                                    list.add(occupierViewModel)
                                    positionOffset++
                                }
                                // Base info is always section 0. `i` then counts the next tab
                                // index: without missions, routes get 1 and moments get 2; with
                                // missions, challenges get 1, routes 2 and moments 3.
                                list.add(PlaceBaseInfoViewModel(this).also {
                                    sectionTitles.add("场地概况")
                                    sectionIndexes[it.type] = 0
                                })
                                var i = 1
                                if (CollectionUtils.isNotEmpty(missions)) {
                                    // The challenge section is added only when the place has
                                    // missions, each wrapped as a challenge item.
                                    list.add(PlaceLinkChallengeViewModel(missions!!.map {
                                        ChallengeItemViewModel(it)
                                    }).also {
                                        sectionTitles.add("场地挑战")
                                        sectionIndexes[it.type] = i
                                        i += 1
                                    })
                                }
                                // The routes row is added even when the place has no routes yet,
                                // so a route chosen later has a row to appear in.
                                list.add(PlaceLinkRouteViewModel(this@run).also {
                                    sectionTitles.add("关联路线")
                                    sectionIndexes[it.type] = i
                                    i += 1
                                })
                                list.add(PlaceLinkMomentViewModel(FeedParser.toViewModels(moments, false)).also {
                                    sectionTitles.add("场地动态")
                                    sectionIndexes[it.type] = i
                                })
                            }
                        }
                    }

    override fun createAdapter(): BaseItemAdapter<*> {
        return PlaceDetailAdapter()
    }

    /**
     * 返回点赞结果。
     * @param success 是否操作成功。true：成功，false：失败。
     */
    fun onLikeResult(success: Boolean) {
        // On success the icon is switched from the state before the toggle, and then `liked` is
        // flipped. Example: liked = true shows the unstarred icon and leaves liked = false. On
        // failure only a toast is shown and the state is kept.
        model?.run {
            if (success) {
                if (liked) {
                    view!!.findViewById<ImageView>(R.id.imgPlaceStar).setImageResource(R.drawable.vyg__white_unstar)
                } else {
                    view!!.findViewById<ImageView>(R.id.imgPlaceStar).setImageResource(R.drawable.vyg__icon_liked)
                }
                model?.liked = !model?.liked!!
            } else {
                ToastUtils.showToast("点赞失败")
            }
        }
    }

    /**
     * Checks the view holder of the last visible position; the button shows only if that holder's
     * presenter is the moments presenter, and hides otherwise, including when no holder is bound
     * there.
     */
    private fun updatePublishButton() {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val pos = layoutManager.findLastVisibleItemPosition()
        val vh = recyclerView.findViewHolderForAdapterPosition(pos)
        if (vh != null && vh is BaseItemAdapter.ItemViewHolder
                && vh.presenter is PlaceLinkMomentItem) {
            publishButton?.visibility = View.VISIBLE
        } else {
            publishButton?.visibility = View.GONE
        }
    }

    /**
     * Every scroll step restyles the title bar, the publish button and the nav selection through
     * `updateTitleBarStyle`.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            recyclerView.run {
                updateTitleBarStyle()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The header video is paused whenever the fragment leaves the foreground.
        pauseHeader()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseHeader()
        // Pairs with the `addCallback` in `initData`, so route events no longer reach a fragment
        // whose views are gone.
        ChooseRouteManager.removeCallback(routeListener)
    }

    private fun pauseHeader() {
        headerHolder?.pauseVideo()
    }

    private fun releaseHeader() {
        headerHolder?.releaseVideo()
    }

    private fun bindHeader(model: PlaceDetailModel) {
        headerHolder?.bindPlaceDetail(model)
    }

    /**
     * Receives a route picked on another screen and adds it to the model and the routes row.
     */
    private val routeListener: PlaceDetailRouteListener = object : PlaceDetailRouteListener() {
        override fun onRouteSelected(mode: Int, route: VygRoute) {
            model?.apply {
                // Creates an empty route list when the model has none, so the insert below always
                // has a list.
                this.routes ?: kotlin.run {
                    this.routes = mutableListOf()
                }
                val routeSize = this.routes!!.size
                // Defaults to the end of the list. The loop below stops at the first route whose
                // `selection` is false. Example: [selected, selected, not selected] gives index 2,
                // so the new route goes before the unselected one. If every route is selected, it
                // is appended.
                var selectIndex = routeSize
                // 新路线插在第一条未精选的路线之前
                kotlin.run findIndex@{
                    this.routes!!.forEachIndexed { index, vygRoute ->
                        if (!vygRoute.selection) {
                            selectIndex = index
                            return@findIndex
                        }
                    }
                }
                this.routes!!.add(selectIndex, route)

                // Points the routes row pager at the inserted route, so it is the one shown after
                // the refresh.
                adapter.items?.forEachIndexed { index, vygBaseItemViewModel ->
                    if (vygBaseItemViewModel is PlaceLinkRouteViewModel) {
                        vygBaseItemViewModel.pagerPosition = selectIndex
                    }
                }

                adapter.notifyDataSetChanged()

                // Mode 1 toasts and scrolls to the first routes row. The `+ 1` leaves room for the
                // header, since `adapter.items` does not count it. The `return` ends the whole
                // callback after that first match. Mode 2 only toasts; any other mode shows
                // nothing.
                if (mode == 1) {
                    ToastUtils.showToast("关联路线添加成功，被精选还能成为场地占领者哦")
                    adapter.items?.forEachIndexed { index, vygBaseItemViewModel ->
                        when (vygBaseItemViewModel.type) {
                            VygBaseItemViewModel.Type.PLACE_DETAIL_LINK_ROUTE -> {
                                if (index > 0) {
                                    scrollToPosition(index + 1)
                                }
                                return
                            }
                            else -> Unit
                        }
                    }
                } else if (mode == 2) {
                    ToastUtils.showToast("关联路线添加成功")
                }
            }
        }
    }

    /**
     * 滚动导航条颜色分两个状态，滚动前后
     */
    private fun setTitleBarLight() {
        // Light style for a scrolled list: white bar, black icons, and no round background behind
        // the back icon.
        view!!.findViewById<LinearLayout>(R.id.titleBar).setBackgroundColor(Color.WHITE)
        ImageViewCompat.setImageTintList(view!!.findViewById(R.id.imgBack), ColorStateList.valueOf(Color.BLACK))
        ImageViewCompat.setImageTintList(view!!.findViewById(R.id.imgPlaceStar), ColorStateList.valueOf(Color.BLACK))
        ImageViewCompat.setImageTintList(view!!.findViewById(R.id.imgPlaceShare), ColorStateList.valueOf(Color.BLACK))
        view!!.findViewById<ImageView>(R.id.imgBack).setBackgroundResource(0)
        // The nav bar is shown here only when there are more than four moments. Its highlight is
        // reset when it goes from hidden to shown.
        val matchSectionSize = momentViewModel != null &&
                momentViewModel?.momentViewModelList != null &&
                !momentViewModel?.momentViewModelList.isNullOrEmpty()
        if (matchSectionSize) {
            val n = momentViewModel?.momentViewModelList?.size ?: 0
            if (n > 4) {
                if (view!!.findViewById<CustomNavLayout>(R.id.placeDetailNavLayout).visibility != View.VISIBLE) {
                    view!!.findViewById<CustomNavLayout>(R.id.placeDetailNavLayout).resetHighlight()
                }
                view!!.findViewById<CustomNavLayout>(R.id.placeDetailNavLayout).visibility = View.VISIBLE
            }
        }
        // Switches the status bar to match the now white title bar.
        StatusBarHelper.setStatusBarWhite(getActivity())
    }

    /**
     * Dark style for the top of the list: transparent bar over the header, white icons and a
     * translucent round background behind the back icon.
     */
    private fun setTitleBarDark() {
        view!!.findViewById<LinearLayout>(R.id.titleBar).setBackgroundColor(Color.TRANSPARENT)
        ImageViewCompat.setImageTintList(view!!.findViewById(R.id.imgBack), ColorStateList.valueOf(Color.WHITE))
        ImageViewCompat.setImageTintList(view!!.findViewById(R.id.imgPlaceStar), ColorStateList.valueOf(Color.WHITE))
        ImageViewCompat.setImageTintList(view!!.findViewById(R.id.imgPlaceShare), ColorStateList.valueOf(Color.WHITE))
        view!!.findViewById<ImageView>(R.id.imgBack).setBackgroundResource(R.drawable.vyg__shape_o_33000000)
        // With any moments present, the nav bar is hidden at the top, resetting its highlight if
        // it was showing or invisible.
        val matchSectionSize = momentViewModel != null &&
                momentViewModel?.momentViewModelList != null &&
                !momentViewModel?.momentViewModelList.isNullOrEmpty()
        if (matchSectionSize) {
            if (view!!.findViewById<CustomNavLayout>(R.id.placeDetailNavLayout).visibility != View.GONE) {
                view!!.findViewById<CustomNavLayout>(R.id.placeDetailNavLayout).resetHighlight()
            }
            view!!.findViewById<CustomNavLayout>(R.id.placeDetailNavLayout).visibility = View.GONE
        }
        StatusBarHelper.setStatusBarGrey(getActivity())
    }

    private fun updateTitleBarStyle() {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
        val positionFirst = layoutManager?.findFirstVisibleItemPosition() ?: 0
        // Example: a first visible position of 0 or 1 keeps the dark bar; 2 or more pauses the
        // header video and switches to the light bar.
        if (positionFirst > 1) {  //说明滑动到第二个item后修改标题栏样式
            pauseHeader()  // 视频暂停
            setTitleBarLight()  // 改变标题栏背景和图标颜色
        } else {  //滑动到最顶端
            setTitleBarDark()
        }
        updatePublishButton()  // 更新"发动态"按钮

        // The helper picks the nav tab from the current scroll position using the type-to-index
        // map.
        presenter?.syncNavSelection(recyclerView, view!!.findViewById(R.id.placeDetailNavLayout), sectionIndexes)
    }

    /**
     * Star and share need a loaded model, so they are hidden in every error or empty state and
     * shown again only with content.
     */
    override fun showNetworkError() {
        super.showNetworkError()
        view!!.findViewById<FrameLayout>(R.id.layoutStar).visibility = View.GONE
        view!!.findViewById<FrameLayout>(R.id.layoutShare).visibility = View.GONE
    }

    override fun showNoNetwork() {
        super.showNoNetwork()
        view!!.findViewById<FrameLayout>(R.id.layoutStar).visibility = View.GONE
        view!!.findViewById<FrameLayout>(R.id.layoutShare).visibility = View.GONE
    }

    override fun showNoData() {
        super.showNoData()
        view!!.findViewById<FrameLayout>(R.id.layoutStar).visibility = View.GONE
        view!!.findViewById<FrameLayout>(R.id.layoutShare).visibility = View.GONE
    }

    override fun showContent() {
        super.showContent()
        view!!.findViewById<FrameLayout>(R.id.layoutStar).visibility = View.VISIBLE
        view!!.findViewById<FrameLayout>(R.id.layoutShare).visibility = View.VISIBLE
    }

    /**
     * Finds the source view by identity against the title bar buttons each time it is clicked.
     */
    private val clickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            when {
                v === view!!.findViewById<FrameLayout>(R.id.layoutBack) -> this@PlaceDetailFragment.goBack()
                v === view!!.findViewById<FrameLayout>(R.id.layoutStar) ->
                    AccountHelper.requireLogin("", object : AuthUserListenerAdapter() {
                        override fun onLogin(authUser: AuthUser) {
                            super.onLogin(authUser)
                            model?.run {
                                presenter?.toggleLike(this)
                            }
                        }
                    })
                v === view!!.findViewById<FrameLayout>(R.id.layoutShare) ->
                    this@PlaceDetailFragment.model?.let { ShareHelper.shareSite(it) }
            }
        }
    }


    /**
     * Uses the fragment's current resource configuration rather than `newConfig` to decide
     * landscape.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        onOrientationChanged(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    /**
     * Landscape puts the header in fullscreen, jumps the list to the top and then turns vertical
     * scrolling off. Portrait leaves fullscreen and turns scrolling back on.
     */
    private fun onOrientationChanged(isLandscape: Boolean) {
        headerHolder?.setFullscreen(isLandscape)
        if (isLandscape) {
            if (recyclerView.layoutManager is LinearLayoutManager) {
                (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
            }
            if (recyclerView.layoutManager is ScrollAbleLinearLayoutManager) {
                (recyclerView.layoutManager as ScrollAbleLinearLayoutManager).setScrollEnabled(false)
            }
        } else {
            if (recyclerView.layoutManager is ScrollAbleLinearLayoutManager) {
                (recyclerView.layoutManager as ScrollAbleLinearLayoutManager).setScrollEnabled(true)
            }
        }
    }

    /**
     * If the host activity reports fullscreen video, the first back press only leaves fullscreen.
     * Otherwise the activity is finished. The press is always reported as handled.
     */
    override fun onBackPressed(): Boolean {
        if (activity is VideoItemPresenter2.OnFullScreenListener) {
            (activity as VideoItemPresenter2.OnFullScreenListener).let {
                if (it.isFullScreen()) {
                    it.exitFullScreen()
                    return true
                }
            }
        }
        ActivityUtils.finish(activity)
        return true
    }

    /**
     * True only when the model has a video that is taller than it is wide.
     */
    fun isPortraitVideo() = model != null && model?.video != null
            && model?.video!!.height > model?.video!!.width

    /**
     * Lets the host apply the same orientation handling as a configuration change.
     */
    fun setOrientation(isLandscape: Boolean) {
        onOrientationChanged(isLandscape)
    }

    companion object {
        /**
         * The bundle should carry the place id as a long under "key_entity_id".
         */
        fun newInstance(bundle: Bundle): PlaceDetailFragment {
            val fragment = PlaceDetailFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * The view type is an ordinal of `VygBaseItemViewModel.Type`. The six place-detail types
         * get their own view and presenter; any other type returns null from both factories.
         */
        class PlaceDetailAdapter : BaseItemAdapter<VygBaseItemViewModel>() {
            override fun createCustomItemView(parent: ViewGroup, viewType: Int): ItemView? {
                val type = VygBaseItemViewModel.Type.values()[viewType]
                return when (type) {
                    VygBaseItemViewModel.Type.PLACE_DETAIL_TITLE -> PlaceDetailHeadTitleUI(parent)
                    VygBaseItemViewModel.Type.PLACE_DETAIL_OCCUPIER -> PlaceDetailOccupierInfoUI(parent)
                    VygBaseItemViewModel.Type.PLACE_DETAIL_BASE_INFO -> PlaceDetailBaseInfoUI(parent)
                    VygBaseItemViewModel.Type.PLACE_DETAIL_LINK_CHALLENGE -> PlaceDetailChallengeUI(parent)
                    VygBaseItemViewModel.Type.PLACE_DETAIL_LINK_ROUTE -> PlaceDetailLinkRouteUI(parent)
                    VygBaseItemViewModel.Type.PLACE_DETAIL_LINK_MOMENT -> PlaceDetailLinkMomentUI(parent)
                    else -> null
                }
            }

            /**
             * Each cast relies on `createCustomItemView` having built the matching view for the
             * same view type.
             */
            override fun createCustomPresenter(itemView: ItemView?, viewType: Int): BaseItemPresenter<*, *>? {
                val type = VygBaseItemViewModel.Type.values()[viewType]
                return when (type) {
                    VygBaseItemViewModel.Type.PLACE_DETAIL_TITLE -> PlaceTitleItem(itemView as PlaceDetailHeadTitleUI)
                    VygBaseItemViewModel.Type.PLACE_DETAIL_OCCUPIER -> OccupierPresenter(itemView as PlaceDetailOccupierInfoUI)
                    VygBaseItemViewModel.Type.PLACE_DETAIL_BASE_INFO -> PlaceBaseInfoItem(itemView as PlaceDetailBaseInfoUI)
                    VygBaseItemViewModel.Type.PLACE_DETAIL_LINK_CHALLENGE -> PlaceLinkChallengeItem(itemView as PlaceDetailChallengeUI)
                    VygBaseItemViewModel.Type.PLACE_DETAIL_LINK_ROUTE -> PlaceLinkRouteItem(itemView as PlaceDetailLinkRouteUI)
                    VygBaseItemViewModel.Type.PLACE_DETAIL_LINK_MOMENT -> PlaceLinkMomentItem(itemView as PlaceDetailLinkMomentUI)
                    else -> null
                }
            }
        }

        /**
         * Runnable queued from `requestData` that binds the fetched model to the fragment's
         * header.
         */
        private class PlaceDetailRefreshTask(
                private val model: PlaceDetailModel,
                private val fragment: PlaceDetailFragment,
                private val list: List<VygBaseItemViewModel>)
            : Runnable {
            override fun run() {
                fragment.bindHeader(model)
            }
        }
    }

    /**
     * Lets vertical scrolling be switched off without changing the adapter; `canScrollVertically`
     * reports false while the flag is off.
     */
    class ScrollAbleLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

        private var scrollEnabled = true
        fun setScrollEnabled(flag: Boolean) {
            scrollEnabled = flag
        }

        override fun canScrollVertically(): Boolean {
            return super.canScrollVertically() && scrollEnabled
        }
    }

}
