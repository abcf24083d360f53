/*
 * Shows one challenge's detail page: a list of the header, routes, prizes, ranking and moments,
 * with a bottom bar that either offers to join or shows the user's own rank. Each network call
 * (loading the challenge, joining, publishing a moment) runs through CallalinConfig.executeTask.
 * Any exception becomes a null or false result, and the result is applied only inside runIfAlive
 * while the fragment is neither destroyed nor detached. The last loaded model is kept in
 * challengeModel for the share button. A scroll listener fades the custom title bar in as the list
 * moves, and pauses the header's video once the header leaves the screen.
 */
package cn.callalin.android.voyager.lib.business.challenge.detail

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.ImageViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import cn.callalin.android.account.data.AuthUser
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.DeviceUtils
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter.ItemViewHolder
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.challenge.ChallengeApi
import cn.callalin.android.voyager.lib.business.challenge.ChallengeModel
import cn.callalin.android.voyager.lib.business.challenge.detail.dialog.JoinChallengeDialog
import cn.callalin.android.voyager.lib.business.challenge.detail.dialog.ChallengeSuccessDialog
import cn.callalin.android.voyager.lib.business.challenge.detail.item.presenter.ChallengeHeaderPresenter
import cn.callalin.android.voyager.lib.business.challenge.detail.item.viewmodel.AwardsSectionViewModel
import cn.callalin.android.voyager.lib.business.challenge.detail.item.viewmodel.ChallengeHeaderViewModel
import cn.callalin.android.voyager.lib.business.challenge.detail.item.viewmodel.MomentSectionViewModel
import cn.callalin.android.voyager.lib.business.challenge.detail.item.viewmodel.ReferRouteViewModel
import cn.callalin.android.voyager.lib.business.challenge.detail.item.viewmodel.UserRankSectionViewModel
import cn.callalin.android.voyager.lib.business.challenge.detail.model.UserRank
import cn.callalin.android.voyager.lib.business.feedlist.FeedParser
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedBaseViewModel
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedMomentViewModel
import cn.callalin.android.voyager.lib.framework.location.LocationService
import cn.callalin.android.voyager.lib.framework.location.LocationUtils
import cn.callalin.android.voyager.lib.framework.stat.EventTracker
import cn.callalin.android.voyager.lib.framework.event.DelayEvent
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.login.AuthUserListenerAdapter
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.framework.share.ShareHelper
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.StatusBarHelper
import cn.callalin.android.voyager.lib.util.ToastUtils

import com.amap.api.maps.model.LatLng

import de.greenrobot.event.EventBus

import kotlinx.android.synthetic.main.vyg__challenge_detail_fragment.*
import kotlinx.android.synthetic.main.vyg__common_custom_toolbar.*

class ChallengeDetailFragment : BaseLayoutFragment(), View.OnClickListener {

    companion object {
        /**
         * The id is stored under the same key that challengeIdLazy reads back, so both places must
         * use the same string.
         */
        fun newInstance(challengeId: Long): ChallengeDetailFragment {
            val fragment = ChallengeDetailFragment()
            val bundle = Bundle()
            bundle.putLong("key.challengeId", challengeId)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Missing arguments and a missing key both yield 0. checkArguments then rejects the fragment,
    // because it requires an id above zero.
    private val challengeIdLazy = lazy {
        arguments?.getLong("key.challengeId") ?: 0L
    }

    // Set on every finished load, including a failed one (null). The share click does nothing
    // while this is null.
    private var challengeModel: ChallengeModel? = null

    override fun getHeaderLayoutId(): Int {
        return R.layout.vyg__common_custom_toolbar
    }

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__challenge_detail_fragment
    }

    override fun checkArguments(): Boolean {
        return getChallengeId() > 0
    }

    // setupToolbar runs before setupScrollListener. That way titleLl already has its final height
    // and status-bar padding when scroll events start restyling it.
    override fun initView(contentView: View?) {
        detailRv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        titleTv.text = "挑战详情"
        moreIv.setImageResource(R.drawable.vyg__feed_icon_share)

        setupToolbar()
        setupScrollListener()

        backIv.setOnClickListener(this)
        moreIv.setOnClickListener(this)

        goRecordTv.setOnClickListener(this)
    }

    // Running sum of every dy the list has reported, used as the distance scrolled from the top.
    // It is never reset when the list is refilled.
    private var scrollOffset = 0

    // Fades titleLl from transparent to opaque white over 40dp of scrolling, starting 20dp down.
    // If dpToPx gives 40 and 80, an offset of 80px gives (80-40)*255/80 = 127, and 120px or more
    // clamps to 255. At 104px the alpha reaches 204, which crosses the 200 threshold where the
    // icons switch to dark tint.
    private fun setupScrollListener() {
        val start = DisplayUtils.dpToPx(20f)
        val distance = DisplayUtils.dpToPx(40f)

        // Header height (234dp) minus the 48dp title bar and the status bar. Past this offset the
        // header is covered by the title bar.
        val maxDy = DisplayUtils.dpToPx(234f) - DisplayUtils.dpToPx(48f) - DeviceUtils.getStatusBarHeight()

        detailRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                scrollOffset += dy

                var alpha = (scrollOffset - start) * 0xff / distance
                if (alpha > 0xff) {
                    alpha = 0xff
                }
                if (alpha < 0) {
                    alpha = 0
                }

                titleLl.setBackgroundColor(Color.argb(alpha, 0xff, 0xff, 0xff))
                titleTv.setTextColor(Color.argb(alpha, 0x03, 0x03, 0x03))

                // While the bar is fully transparent the status bar uses the grey style. Any
                // visible alpha switches it to dark text so it stays readable on white.
                if (alpha == 0) {
                    StatusBarHelper.setStatusBarGrey(activity)
                } else {
                    StatusBarHelper.setStatusBarDarkText(activity, true)
                }

                // Above 200 the bar is nearly white, so the back and share icons get a black tint
                // and a plain selector background. Below that they stay white on a translucent
                // dark circle so they show over the header image.
                if (alpha > 200) {
                    backIv.setBackgroundResource(R.drawable.vyg__common_bg_selector)
                    moreIv.setBackgroundResource(R.drawable.vyg__common_bg_selector)
                    ImageViewCompat.setImageTintList(backIv, ColorStateList.valueOf(ContextCompat.getColor(context!!, R.color.vyg__black)))
                    ImageViewCompat.setImageTintList(moreIv, ColorStateList.valueOf(ContextCompat.getColor(context!!, R.color.vyg__black)))
                } else {
                    backIv.setBackgroundResource(R.drawable.vyg__shape_o_33000000)
                    moreIv.setBackgroundResource(R.drawable.vyg__shape_o_33000000)
                    ImageViewCompat.setImageTintList(backIv, ColorStateList.valueOf(ContextCompat.getColor(context!!, R.color.vyg__white)))
                    ImageViewCompat.setImageTintList(moreIv, ColorStateList.valueOf(ContextCompat.getColor(context!!, R.color.vyg__white)))
                }


                // Header scrolled out of sight
                if (scrollOffset > maxDy) {
                    // This runs on every scroll event past maxDy, not only on the first crossing,
                    // so pauseVideo may be called repeatedly.
                    pausePresenter()
                }
            }
        })
    }

    override fun loadContent() {
        refreshChallenge()
    }

    // The shared toolbar starts hidden and is shown only during a full loading state, when titleLl
    // has nothing behind it. It is pushed below the status bar by a top margin. titleLl grows by
    // the status-bar height and is padded by the same amount, so its 48dp content sits under the
    // status bar.
    private fun setupToolbar() {
        common_toolbar.visibility = View.GONE
        common_toolbar.titleView.text = "挑战详情"
        common_toolbar.setLeftIconClickListener(View.OnClickListener { goBack() })

        val statusBarHeight = DeviceUtils.getStatusBarHeight()
        val layoutParams = common_toolbar.layoutParams as LinearLayout.LayoutParams
        layoutParams.topMargin = statusBarHeight
        val params = titleLl.layoutParams as RelativeLayout.LayoutParams
        params.height = DisplayUtils.dpToPx(48f) + statusBarHeight

        titleLl.setPadding(0, statusBarHeight, 0, 0)
    }

    override fun onPause() {
        super.onPause()
        pausePresenter()
    }

    // The header is always the first adapter item. Its view holder is looked up at position 0 and
    // its presenter asked to pause video. Nothing happens if that holder is not currently bound or
    // laid out.
    private fun pausePresenter() {
        val view = detailRv.findViewHolderForAdapterPosition(0)
        if (view != null && view is ItemViewHolder) {
            val headerPresenter = view.presenter
            if (headerPresenter is ChallengeHeaderPresenter) {
                headerPresenter.pauseVideo()
            }
        }
    }

    // Same position-0 lookup as pausePresenter, but calls resumeVideo on the header presenter. It
    // runs from onDestroyView before the base class tears the views down.
    private fun releasePresenter() {
        val view = detailRv.findViewHolderForAdapterPosition(0)
        if (view != null && view is ItemViewHolder) {
            val headerPresenter = view.presenter
            if (headerPresenter is ChallengeHeaderPresenter) {
                headerPresenter.resumeVideo()
            }
        }
    }

    override fun onDestroyView() {
        releasePresenter()
        super.onDestroyView()
    }

    // With showLoading true, the loading state is shown along with the standard toolbar and dark
    // status text, since the transparent title bar would otherwise show nothing. With false, the
    // current content stays on screen, as used after a successful join. The challenge id is read
    // on the worker thread and the model is applied on return.
    private fun refreshChallenge(showLoading: Boolean = true) {
        if (showLoading) {
            showLoading()

            common_toolbar.visibility = View.VISIBLE
            StatusBarHelper.setStatusBarDarkText(activity, true)
        } else {
            common_toolbar.visibility = View.GONE
            StatusBarHelper.setStatusBarGrey(activity)
        }

        CallalinConfig.executeTask {
            // Any exception from fetchChallenge leaves this null. showChallenge then decides
            // between the no-data and the network-error state.
            var challengeModel: ChallengeModel? = null
            try {
                challengeModel = ChallengeApi().fetchChallenge(getChallengeId())
            } catch (ignore: Exception) {
            }

            val result = challengeModel
            runIfAlive {
                if (!isDestroyedOrDetached) {
                    this.challengeModel = result
                    showChallenge(result)
                }
            }
        }
    }

    private fun showChallenge(challengeModel: ChallengeModel?) {
        // A null model is reported as no-data when a network is connected, otherwise as a network
        // error.
        showContentKeepError()

        if (challengeModel == null) {
            if (NetworkUtils.isNetworkConnected()) {
                showNoData()
            } else {
                showNetworkError()
            }
        } else {
            // Items are added in a fixed order: header, routes, prizes, ranking, moments. Each
            // section after the header is skipped when its model field is null.
            StatusBarHelper.setStatusBarGrey(activity)

            common_toolbar.visibility = View.GONE

            val items = mutableListOf<VygBaseItemViewModel>()
            items.add(ChallengeHeaderViewModel(challengeModel))

            val routes = challengeModel.routes
            if (routes != null) {
                if (CollectionUtils.isNotEmpty(routes.gpsPoints)) {
                    // Distances are added only when a last known location exists. Route points
                    // without a poi keep their title unchanged.
                    val lastLocation = LocationService.getInstance().lastLocation

                    if (lastLocation != null) {
                        routes.gpsPoints?.forEach { route ->
                            val poi = route.poi

                            if (poi != null) {
                                val distance = LocationUtils.greatCircleDistance(LatLng(lastLocation.lat, lastLocation.lng), LatLng(poi.lat, poi.lng))
                                // The greatCircleDistance result is printed with two decimals. For
                                // example, 3.456 appends " | 3.46km" to the route's title. The
                                // title on the model object is changed in place.
                                val distanceStr = " | " + String.format("%.2f", distance) + "km"

                                route.title += distanceStr
                            }
                        }
                    }
                }

                items.add(ReferRouteViewModel(routes))
            }
            val prizes = challengeModel.prizes
            if (prizes != null) {
                items.add(AwardsSectionViewModel(prizes))
            }
            val rank = challengeModel.rank
            if (rank != null) {
                items.add(UserRankSectionViewModel(rank))
            }
            val news = challengeModel.news
            if (news != null) {
                // Only FeedMomentViewModel entries from the parsed news list are passed on. Any
                // other feed item type is dropped.
                val viewModels = FeedParser.toViewModels(news.itemList, false)
                val momentViewModels = mutableListOf<FeedMomentViewModel>()
                viewModels?.forEach {
                    if (it is FeedMomentViewModel) {
                        momentViewModels.add(it)
                    }
                }
                items.add(MomentSectionViewModel(news, momentViewModels))
            }

            // The existing adapter is reused on later refreshes, so a reload replaces its items
            // instead of attaching a new adapter.
            val adapter = (detailRv.adapter as? ChallengeDetailAdapter) ?: ChallengeDetailAdapter().also {
                detailRv.adapter = it
            }

            adapter.setItems(items)

            // The notify dialog appears on every load whose model carries a notify. Its action
            // publishes a moment.
            showNotifyDialog(challengeModel)

            // Order matters here. updateMyRank makes joinNowTv visible when the user has no rank,
            // and updateJoinButton may then hide it for an unknown status. Swapping the two calls
            // would undo that hide.
            updateMyRank(challengeModel)
            updateJoinButton(challengeModel)
        }
    }

    // This only acts when the user has no rank. Only the ongoing status gets a click listener;
    // finished and upcoming statuses clear it so taps do nothing.
    private fun updateJoinButton(challengeModel: ChallengeModel) {
        if (challengeModel.myRank == null) {
            joinNowTv.visibility = View.VISIBLE
            if (challengeModel.status == ChallengeModel.ChallengeStatusDoing) {
                joinNowTv.text = "立即参加"
                joinNowTv.setOnClickListener(this)
                joinNowTv.setBackgroundResource(R.drawable.vyg__shape_ff3140_ffab7a_r100)
            } else if (challengeModel.status == ChallengeModel.ChallengeStatusFinished) {
                joinNowTv.text = "已结束"
                joinNowTv.setOnClickListener(null)
                joinNowTv.setBackgroundResource(R.drawable.vyg__shape_d9e0e4_r100)
            } else if (challengeModel.status == ChallengeModel.ChallengeStatusFuture) {
                joinNowTv.text = "即将开始"
                joinNowTv.setOnClickListener(null)
                joinNowTv.setBackgroundResource(R.drawable.vyg__shape_4c93ff_70c3ff_r100)
            } else {
                joinNowTv.visibility = View.GONE
            }
        }
    }

    // Shows either the join button or the user's rank bar, never both. The avatar is loaded only
    // when a current user exists.
    private fun updateMyRank(challengeModel: ChallengeModel) {
        if (challengeModel.myRank == null) {
            joinNowTv.visibility = View.VISIBLE
            myRankLl.visibility = View.GONE
        } else {
            joinNowTv.visibility = View.GONE
            myRankLl.visibility = View.VISIBLE

            val user = AccountHelper.getCurrentUser()
            if (user != null) {
                AsImage.ofBitmap(user.avatar)
                        .setRadius(DisplayUtils.dpToPx(25f))
                        .setPlaceholder(R.drawable.vyg__user_avatar_default)
                        .into(myAvatarIv)
            }

            myRankTv.text = String.format("排名%s名", challengeModel.myRank!!.rank)
            rankDescTv.text = challengeModel.myRank!!.achievement

            // For a finished challenge the record button is replaced by the count of users who
            // completed it.
            if (challengeModel.status == ChallengeModel.ChallengeStatusFinished) {
                goRecordTv.visibility = View.GONE
                successCountTv.visibility = View.VISIBLE
                successCountTv.text = String.format("%d人成功", challengeModel.completeCount)
            } else {
                goRecordTv.visibility = View.VISIBLE
                successCountTv.visibility = View.GONE
            }
        }
    }

    private fun showNotifyDialog(challengeModel: ChallengeModel) {
        val notify = challengeModel.notify
        if (notify != null) {
            ChallengeSuccessDialog(context, notify) {
                publish()
            }.show()
        }
    }

    // A blocking loading dialog covers the request. A null rank, including one caused by any
    // exception, is treated as a failed join.
    private fun requestJoin() {
        showLoadingDialog()

        CallalinConfig.executeTask {
            var rank: UserRank? = null
            try {
                rank = ChallengeApi().joinChallenge(getChallengeId())
            } catch (ignore: Exception) {
            }

            val result = rank
            runIfAlive {
                if (!isDestroyedOrDetached) {
                    onJoinResult(result)
                }
            }
        }
    }

    private fun onJoinResult(rank: UserRank?) {
        dismissLoadingDialog()

        if (rank == null) {
            ToastUtils.showToast("参加挑战失败~")
        } else {
            // On success the challenge id is posted on the default EventBus inside a DelayEvent.
            // The page then reloads without a loading state, and a dialog offers to publish a
            // moment.
            EventBus.getDefault().post(DelayEvent(getChallengeId()))

            // 刷新页面
            refreshChallenge(false)

            // 显示提示弹窗
            JoinChallengeDialog(context) {
                publish()
            }.show()
        }
    }

    // Shared by the join dialog and the notify dialog. Any exception counts as a failed publish,
    // and the loading dialog is dismissed once the result returns.
    private fun publish() {
        showLoadingDialog()

        CallalinConfig.executeTask {
            var isPublishSuccess = false

            try {
                isPublishSuccess = ChallengeApi().publishMoment(getChallengeId())
            } catch (ignore: Exception) {
            }

            val result = isPublishSuccess
            runIfAlive {
                if (!isDestroyedOrDetached) {
                    showPublishResult(result)
                }
            }
        }
    }

    private fun showPublishResult(result: Boolean) {
        dismissLoadingDialog()

        if (result) {
            ToastUtils.showToast("发布成功")
        } else {
            ToastUtils.showToast("发布失败")
        }
    }

    // Views are matched by identity against the synthetic view references.
    override fun onClick(v: View?) {
        if (v == backIv) {
            goBack()
        } else if (v == moreIv) {
            // Sharing and its tracking event happen only after a model has loaded.
            challengeModel?.run {
                ShareHelper.shareChallenge(this)
                EventTracker.track("挑战详情页-分享-点击")
            }
        } else if (v == joinNowTv) {
            // A logged-out user is sent to login first. After login the page reloads fully so
            // myRank reflects that user, and the user must then tap join again.
            if (!AccountHelper.isLoggedIn()) {
                AccountHelper.requireLogin("参加挑战", object : AuthUserListenerAdapter() {
                    override fun onLogin(authUser: AuthUser) {
                        // 刷新页面
                        refreshChallenge(true)
                    }
                })
            } else {
                requestJoin()
            }
        } else if (v == goRecordTv) {
            // 切换到记录tab
            PageNavigator.openMainTab(2)
        }
    }

    // Every error and empty-state retry reloads with the full loading state.
    override fun onErrorRetry() {
        refreshChallenge()
    }

    override fun onNetworkRetry() {
        refreshChallenge()
    }

    override fun onNoDataClick() {
        refreshChallenge()
    }

    override fun getStatName(): String {
        return "挑战详情页"
    }

    private fun getChallengeId(): Long {
        return challengeIdLazy.value
    }
}
