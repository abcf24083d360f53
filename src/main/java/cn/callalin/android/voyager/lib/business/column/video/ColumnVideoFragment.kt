/*
 * Shows a column video page with a player fixed above a paginated comment list, a header bound to
 * the fetched video, and a bottom bar for commenting and sharing. On the first page, requestData
 * fetches the video and hands it to runIfAlive, which starts playback and binds the header. It
 * then loads comment pages and substitutes a no-data row when there are none. Orientation changes
 * and setFullScreen switch between a fixed-height player over the list and a full-height player
 * with the list hidden. Comment events from EventBus, filtered by content type and entityId,
 * adjust the header count and the adapter list in place.
 */
package cn.callalin.android.voyager.lib.business.column.video

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.utils.ActivityUtils
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.column.video.api.ColumnVideoApi
import cn.callalin.android.voyager.lib.business.column.video.model.ColumnVideo
import cn.callalin.android.voyager.lib.business.column.video.presenter.ColumnVideoHeaderPresenter
import cn.callalin.android.voyager.lib.business.comment.CommentPoster
import cn.callalin.android.voyager.lib.business.comment.base.api.CommentListApi
import cn.callalin.android.voyager.lib.business.comment.list.item.CommentItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.FeedType
import cn.callalin.android.voyager.lib.business.moment.video.item.presenter.VideoItemPresenter2
import cn.callalin.android.voyager.lib.framework.event.CommentDeletedEvent
import cn.callalin.android.voyager.lib.framework.event.CommentEvent
import cn.callalin.android.voyager.lib.framework.media.video.play.core.PlayerConfig
import cn.callalin.android.voyager.lib.framework.media.video.play.ui.VideoPlayManager
import cn.callalin.android.voyager.lib.framework.media.video.play.ui.VideoPlayView
import cn.callalin.android.voyager.lib.framework.share.ShareHelper
import cn.callalin.android.voyager.lib.util.DisplayUtils
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import de.greenrobot.event.EventBus

/**
 * 视频专栏页
 */
class ColumnVideoFragment : VygPaginationFragment<VygBaseItemViewModel>() {

    // 视频播放控制器
    private var playController: VideoPlayManager? = null

    // 视频头部的视图绑定 Presenter
    private var presenter: ColumnVideoHeaderPresenter? = null

    // 底部评论发表入口视图
    private var bottomEntranceView: View? = null

    // 返回按钮
    private var backButton: ImageView? = null

    // 视频 Id
    private var entityId: Long = 0
    // 专栏 Id
    private var columnId: Long = 0
    // 视频实体类信息
    private var columnVideo: ColumnVideo? = null

    // 竖屏下的视频高度
    private val videoHeight: Int = DisplayUtils.getScreenWidth() * 230 / 375

    public companion object {

        /**
         * A null bundle leaves arguments unset, so onCreate keeps entityId and columnId at 0.
         */
        fun newInstance(bundle: Bundle?): ColumnVideoFragment {
            return ColumnVideoFragment().apply {
                if (bundle != null) {
                    this.arguments = bundle
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = this.arguments
        if (args != null) {
            // getLong without a default also yields 0 when the key is missing, so both ids read 0
            // for absent arguments.
            entityId = args.getLong("key_entity_id")
            columnId = args.getLong("key_column_id", 0)
        }
    }

    /**
     * 初始化 View
     * @param contentView 内容视图
     */
    override fun initView(contentView: View) {
        super.initView(contentView)

        // This is paired with EventBus.getDefault().unregister(this) in onDestroy, and it lets the onEventMainThread
        // handlers below receive comment events.
        EventBus.getDefault().register(this)

        // Top padding equals videoHeight, which is screen width × 230 / 375 (a 1080 px wide screen
        // gives 662 px). The first list row therefore starts just below the player overlaid in the
        // same container, and the 64dp bottom padding leaves room for the comment bar.
        recyclerView.setPadding(0, videoHeight, 0, DisplayUtils.dpToPx(64f))

        // The player is added to recyclerContainer rather than the list, so it stays put while
        // comments scroll. It stays GONE until playVideo has a URL.
        val videoPlayView = VideoPlayView.inflate(recyclerContainer)
        videoPlayView.visibility = View.GONE
        recyclerContainer.addView(videoPlayView)

        // setVideoHeight looks up R.id.videoView through view!!, so the fragment's root view must
        // already exist here.
        setVideoHeight(false)

        // All later playback calls go through this field and are silently skipped while it is
        // null.
        playController = VideoPlayManager(videoPlayView)

        backButton = ImageView(context)
        backButton!!.setImageResource(R.drawable.vyg__icon_back)
        backButton!!.setOnClickListener {
            onBackPressed()
        }
        // The back button overlays the player's top-left corner as a 24dp square, 20dp from the
        // left and 30dp from the top.
        recyclerContainer.addView(backButton,
                FrameLayout.LayoutParams(DisplayUtils.dpToPx(24f), DisplayUtils.dpToPx(24f)).apply {
                    setMargins(DisplayUtils.dpToPx(20f), DisplayUtils.dpToPx(30f), 0, 0)
                })
    }

    /**
     * 创建头部视图
     * @return 头部视图
     */
    override fun createHeaderView(): View {
        return LayoutInflater.from(context).inflate(
                R.layout.vyg__video_detial_header, recyclerView, false).apply {
            // The header presenter is created together with the header view and also receives
            // recyclerContainer. Binding, count updates and teardown all reach it only through
            // this field.
            presenter = ColumnVideoHeaderPresenter(recyclerContainer, this)
        }
    }

    /**
     * 设置视频视图高度
     * @param isFullscreen 是否全屏
     */
    private fun setVideoHeight(isFullscreen: Boolean) {
        // Uses view!!, so calling this before the view exists or after it is destroyed throws.
        val videoView = view!!.findViewById<VideoPlayView>(R.id.videoView)

        videoView.layoutParams.apply {
            height = when (isFullscreen) {
                true -> ViewGroup.LayoutParams.MATCH_PARENT
                else -> this@ColumnVideoFragment.videoHeight
            }
        }
    }

    /**
     * 绑定视频数据
     */
    private fun bindColumnVideo() {
        // There is nothing to bind until requestData has stored a fetched video.
        val videoInfo = this.columnVideo ?: return

        // Once a video is shown, the back icon turns white. showNetworkError switches it back to
        // the default icon.
        backButton?.setImageResource(R.drawable.vyg__icon_back_white)

        val videoUrl = videoInfo.url

        playVideo(videoUrl)

        bindPresenterData()

        // The bottom bar is inflated only once, and later reloads rebind the video and header. Its
        // click listeners read entityId and columnVideo when clicked, so they follow the latest
        // values.
        if (bottomEntranceView == null) {
            bottomEntranceView = LayoutInflater.from(this.context).inflate(
                    R.layout.vyg__comment_entrance_bottom,
                    recyclerContainer, false)
            recyclerContainer.addView(bottomEntranceView)

            bottomEntranceView!!.findViewById<TextView>(R.id.postCommentTv)
                    .setOnClickListener {
                        CommentPoster.startReply(
                                FeedType.Content.COLUMN_VIDEO.type,
                                entityId
                        )
                    }

            bottomEntranceView!!.findViewById<TextView>(R.id.shareTv)
                    .setOnClickListener {
                        ShareHelper.shareColumnVideo(columnVideo!!)
                    }
        }
    }

    /**
     * 播放视频
     * @param videoUrl 视频地址
     */
    private fun playVideo(videoUrl: String?) {
        val videoView = view!!.findViewById<VideoPlayView>(R.id.videoView)
        videoView.visibility = View.VISIBLE

        // There is a single source in the list, so the player has exactly one quality entry.
        val playerItem = PlayerConfig.PlayerItem(videoUrl, "高清")
        val playerConfig = PlayerConfig.Builder(
                arrayListOf(playerItem)
        ).useController(true)
                .autoPlay(true)
                .resizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                .fullscreenResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                .clipped(false)
                .build()
        // Both calls are skipped if playController was never created in initView.
        playController?.initPlayer(playerConfig)
        playController?.onResume()
    }

    /**
     * 绑定视频头数据
     */
    private fun bindPresenterData() {
        // columnVideo!! is only reached from bindColumnVideo, after its null check.
        presenter?.bind(columnVideo!!)
    }

    /**
     * Delegates to the player view and throws if the fragment's view is absent.
     */
    fun isVideoPortrait(): Boolean {
        return view!!.findViewById<VideoPlayView>(R.id.videoView).isPortrait()
    }

    /**
     * 视频横竖屏切换
     * @param isFullscreen 是否是全屏
     */
    fun setFullScreen(isFullscreen: Boolean) {
        // Entering fullscreen hides the list and the bottom bar and destroys the header presenter.
        // Leaving only restores visibility. Unlike applyOrientation, this only updates the
        // controller's fullscreen icon and does not call playController.setFullscreen.
        setVideoHeight(isFullscreen)
        when (isFullscreen) {
            true -> {
                recyclerView.visibility = View.GONE
                bottomEntranceView?.visibility = View.GONE

                presenter?.destroy()
            }
            else -> {
                recyclerView.visibility = View.VISIBLE
                bottomEntranceView?.visibility = View.VISIBLE
            }
        }
        playController?.controller?.updateFullscreenIcon(isFullscreen)
    }

    /**
     * 屏幕方向改变
     * @param isFullscreen 是否全屏
     */
    private fun applyOrientation(isFullscreen: Boolean) {
        // Performs the same visibility steps as setFullScreen but tells the player itself to
        // switch to fullscreen.
        when (isFullscreen) {
            true -> {
                recyclerView.visibility = View.GONE
                bottomEntranceView?.visibility = View.GONE

                presenter?.destroy()
            }
            else -> {
                recyclerView.visibility = View.VISIBLE
                bottomEntranceView?.visibility = View.VISIBLE
            }
        }
        setVideoHeight(isFullscreen)
        playController?.setFullscreen(isFullscreen)
    }

    /**
     * 重置数据并重新加载
     */
    private fun reloadData() {
        // Tears down the header presenter before refresh() starts loading again. requestData then
        // refetches the video for the current entityId when the first page is requested.
        presenter?.destroy()
        refresh()
    }

    /**
     * Reads resources.configuration rather than newConfig, so a null newConfig is tolerated.
     * Landscape counts as fullscreen and every other orientation as not.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // 屏幕方向改变
        applyOrientation(
                resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    override fun onResume() {
        super.onResume()
        // -1 marks that no id is present in the arguments. A missing or unchanged id just resumes
        // playback. A different id replaces entityId and reloads; for example, entityId 5 with
        // arguments giving 7 makes it 7 and calls reloadData.
        var videoId = -1L
        val argument = arguments
        if (argument != null) {
            videoId = argument.getLong("key_entity_id", -1L)
            columnId = argument.getLong("key_column_id", 0)
        }
        if (videoId == -1L || videoId == this.entityId) {
            playController?.resumeIfWasPlaying()
        } else {
            this.entityId = videoId
            reloadData()
        }
    }

    /**
     * Pull-to-refresh is disabled, so a reload happens only through reloadData.
     */
    override fun isPullRefreshEnabled(): Boolean {
        return false
    }

    override fun onPause() {
        super.onPause()
        // Pauses the player along with the fragment. onResume resumes it only if it was playing
        // before.
        playController?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here balances the register call in initView, so the bus drops its
        // reference to this fragment.
        EventBus.getDefault().unregister(this)
        presenter?.unregister()
        playController?.release()
    }

    override fun onBackPressed(): Boolean {
        val activity = activity
        // If the host activity tracks fullscreen and is in it, back first exits fullscreen.
        // Otherwise it finishes the activity. Either way it returns true, so the back press is
        // consumed.
        if (activity is VideoItemPresenter2.OnFullScreenListener) {
            if (activity.isFullScreen()) {
                activity.exitFullScreen()
                return true
            }
        }
        ActivityUtils.finishActivity(getActivity())
        return true
    }

    override fun requestData(pageModel: PageModel): List<VygBaseItemViewModel> {
        val resultList = mutableListOf<VygBaseItemViewModel>()

        if (pageModel.isFirstPage) {
            // Only the first page fetches the video. A null result fails the whole page with
            // HttpException.
            val fetchResult = ColumnVideoApi().fetchColumnVideo(entityId, columnId)
            if (fetchResult == null) {
                throw HttpException("服务端返回数据异常")
            } else {
                // Storing and binding the video is wrapped in runIfAlive, and the comment fetch
                // continues regardless.
                runIfAlive {
                    columnVideo = fetchResult
                    bindColumnVideo()
                }
                // 评论数为 0
                if (fetchResult.commentCnt == 0) {
                    resultList.add(
                            VygBaseItemViewModel(
                                    VygBaseItemViewModel.Type.COMMENT_LIST_NO_DATA)
                    )
                    return resultList
                }
            }
        }
        // Comment fetch errors are logged and swallowed, so a failed request yields whatever was
        // collected, possibly nothing, instead of failing the page.
        try {
            CommentListApi()
                    .listColumnVideoComments(entityId, pageModel.page)
                    .forEach {
                        resultList.add(CommentItemViewModel(it, entityId))
                    }
        } catch (e: Exception) {
            LogUtils.e("VideoDetailFragment", e.message)
        }
        // For example, a first page where commentCnt is 3 but the request failed still shows one
        // placeholder row. Later pages may return an empty list.
        if (pageModel.isFirstPage && CollectionUtils.isEmpty(resultList)) {
            resultList.add(VygBaseItemViewModel(VygBaseItemViewModel.Type.COMMENT_LIST_NO_DATA))
        }

        return resultList
    }

    override fun createAdapter(): BaseItemAdapter<*> = ColumnVideoAdapter()

    override fun showNetworkError() {
        super.showNetworkError()
        view!!.findViewById<VideoPlayView>(R.id.videoView).visibility = View.GONE
        backButton?.setImageResource(R.drawable.vyg__icon_back)
    }

    override fun getStatName(): String {
        return "视频专栏页"
    }

    /**
     * 监听评论事件
     * 添加数据
     * @param event 评论事件
     */
    fun onEventMainThread(event: CommentEvent) {
        // event.index is matched against the column video content type and event.time against this
        // video's id. Events for anything else are ignored.
        if (event.index != FeedType.Content.COLUMN_VIDEO.type || event.time != entityId) {
            return
        }
        // The header count changes even when the list is still empty. The list itself is touched
        // only once it holds items.
        presenter?.addCommentCount(1)
        if (adapter.dataList.size > 0) {
            val commentViewModel = CommentItemViewModel(event.comment, entityId)
            // The placeholder is replaced by the new comment, or else the comment is inserted at
            // the top, so the newest comment appears first.
            if (adapter.dataList[0].type == VygBaseItemViewModel.Type.COMMENT_LIST_NO_DATA) {
                adapter.dataList[0] = commentViewModel
            } else {
                adapter.dataList.add(0, commentViewModel)
            }
            adapter.notifyDataChanged()
            scrollToPosition(2)
        }
    }

    /**
     * 监听评论删除事件
     * 删除对应评论数据
     * @param event 评论删除事件
     */
    fun onEventMainThread(event: CommentDeletedEvent) {
        if (event.index != FeedType.Content.COLUMN_VIDEO.type || event.time != entityId) {
            return
        }
        presenter?.addCommentCount(-1)
        if (adapter.dataList.size > 0) {
            // Removes only the first comment with a matching id. The break stops iteration right
            // after removeAt, so the loop never continues over a list it has modified.
            for ((index, item) in adapter.dataList.withIndex()) {
                if (item is CommentItemViewModel) {
                    if (item.comment.commentId == event.commentId) {
                        adapter.dataList.removeAt(index)
                        break
                    }
                }
            }
            // If the last comment was removed, the placeholder row is restored so the list never
            // ends up blank.
            if (CollectionUtils.isEmpty(adapter.dataList)) {
                adapter.dataList.add(VygBaseItemViewModel(VygBaseItemViewModel.Type.COMMENT_LIST_NO_DATA))
            }
            adapter.notifyDataChanged()
        }
    }

}
