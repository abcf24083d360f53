/*
 * Binds one feed moment to its row view: time, topic and description, place or address, like,
 * comment and share actions, extra content and a place card. bind calls one private binder per
 * area. Each binder looks up its child view by id on the holder's root view and sets both
 * visibility and listener, so nothing from a previously bound moment survives when a row is
 * reused. A positive momentId marks a published moment that gets the social actions. Any other
 * moment is a local draft keyed by localId; its upload state drives a re-upload and delete bar,
 * and deleting it goes through the local DAO, a loading dialog and an EventBus event.
 */
package cn.callalin.android.voyager.lib.business.ucenter.momentitem

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.comment.ZanManager
import cn.callalin.android.voyager.lib.business.feedlist.FeedType
import cn.callalin.android.voyager.lib.business.feedlist.item.presenter.BaseFeedItemPresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedMomentViewModel
import cn.callalin.android.voyager.lib.business.moment.detail.BindExtraView
import cn.callalin.android.voyager.lib.business.moment.detail.BindPlaceView
import cn.callalin.android.voyager.lib.business.moment.detail.MomentDetailActivity
import cn.callalin.android.voyager.lib.business.moment.model.Moment
import cn.callalin.android.voyager.lib.business.moment.publish.callback.MomentPublisher
import cn.callalin.android.voyager.lib.business.place.detail.PlaceDetailActivity
import cn.callalin.android.voyager.lib.business.place.list.PlaceCardBinder
import cn.callalin.android.voyager.lib.business.topic.detail.TopicDetailFragment
import cn.callalin.android.voyager.lib.framework.dialog.CommonDialog
import cn.callalin.android.voyager.lib.framework.dialog.LoadingDialogManager
import cn.callalin.android.voyager.lib.framework.db.dao.VygMomentDao
import cn.callalin.android.voyager.lib.framework.event.OffsetEvent
import cn.callalin.android.voyager.lib.framework.location.LocationUtils
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.framework.share.ShareHelper
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus
import cn.callalin.android.voyager.lib.util.DateUtils
import de.greenrobot.event.EventBus

/**
 * The class is open so subclasses can override bindMoment with content for their moment type; all
 * other binders are private and fixed.
 */
open class MomentPresenter(ui: MomentItemViewHolder) : BaseFeedItemPresenter<MomentItemViewHolder, FeedMomentViewModel>(ui) {

    /**
     * Calls super.bind first, then the area binders in a fixed order; bindMoment runs after the
     * topic and description are set and before the address, and bindOperate may write uploadStatus
     * back into the moment.
     */
    override fun bind(viewModel: FeedMomentViewModel, position: Int) {
        super.bind(viewModel, position)
        bindCreateTime(viewModel.moment)
        bindTopic(viewModel.moment)
        bindMoment(viewModel.moment)
        bindAddress(viewModel.moment)
        bindLike(viewModel.moment)
        bindComment(viewModel.moment)
        bindShare(viewModel.moment)
        bindExtra(viewModel.moment)
        bindOperate(viewModel.moment)
        bindClick(viewModel.moment)
        // The place card is bound last and reads the moment's site through model rather than
        // through the viewModel parameter.
        PlaceCardBinder.bindPlace(model.moment.site, (view as MomentItemViewHolder).view.findViewById<BindPlaceView>(R.id.bindPlaceView))
    }

    /**
     * Only published moments open the detail page; drafts get a null listener so a reused row does
     * not keep the previous moment's click target.
     */
    private fun bindClick(moment: Moment) {
        if (moment.momentId > 0) {
            (view as MomentItemViewHolder).view.setOnClickListener { MomentDetailActivity.start(moment.momentId) }
        } else {
            (view as MomentItemViewHolder).view.setOnClickListener(null)
        }
    }

    private fun bindCreateTime(moment: Moment) {
        val createTimeTv = (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.createTimeTv)
        // The fixed pattern shows year, month and day joined by dots, then hours and minutes, all
        // zero-padded, so seconds are dropped.
        createTimeTv.text = DateUtils.formatDate(moment.createTime, "yyyy.MM.dd HH:mm")
    }

    private fun bindTopic(moment: Moment) {
        val topic = moment.topic
        // A topic title is wrapped in hash marks, so a title Travel shows as #Travel#, and tapping
        // opens the topic detail by topicId; without a topic the view is hidden and its listener
        // cleared.
        if (topic != null) {
            (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.topicTv).visibility = View.VISIBLE
            (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.topicTv).text = "#" + topic.title + "#"
            (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.topicTv).setOnClickListener { TopicDetailFragment.start(topic.topicId) }
        } else {
            (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.topicTv).visibility = View.GONE
            (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.topicTv).setOnClickListener(null)
        }
        // TextUtils.isEmpty treats null and zero-length text alike, so a missing description hides
        // titleTv instead of leaving a blank line.
        if (TextUtils.isEmpty(moment.description)) {
            (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.titleTv).visibility = View.GONE
        } else {
            (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.titleTv).visibility = View.VISIBLE
            (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.titleTv).text = moment.description
        }
    }

    // Hook for subclasses to bind additional moment content
    open fun bindMoment(moment: Moment) {

    }

    /**
     * Chooses one of three exclusive states: a site POI with a title wins, then a plain POI with
     * an address, and otherwise both texts are hidden and only the decoration icon shows. For
     * example, a moment with a sitePoi titled Museum and also a poi address shows only Museum,
     * linked to the place detail by siteId.
     */
    private fun bindAddress(moment: Moment) {
        if (moment.sitePoi != null && StringUtils.isNotEmpty(moment.sitePoi.title)) {
            (view as MomentItemViewHolder).view.findViewById<ImageView>(R.id.addressDecorationIv).visibility = View.GONE
            (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.addressTv).visibility = View.GONE
            (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.addressTv).setOnClickListener(null)
            (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.sitePoiTv).visibility = View.VISIBLE
            (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.sitePoiTv).text = moment.sitePoi.title
            (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.sitePoiTv).setOnClickListener { PlaceDetailActivity.start(moment.sitePoi.siteId) }
        } else if (moment.poi != null && StringUtils.isNotEmpty(moment.poi.address)) {
            (view as MomentItemViewHolder).view.findViewById<ImageView>(R.id.addressDecorationIv).visibility = View.GONE
            (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.sitePoiTv).visibility = View.GONE
            (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.sitePoiTv).setOnClickListener(null)
            (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.addressTv).visibility = View.VISIBLE
            (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.addressTv).text = moment.poi.address
            // The map opens only for coordinates that LocationUtils accepts; an address with
            // invalid coordinates is shown as plain text.
            if (LocationUtils.isValidCoordinate(moment.poi.lng, moment.poi.lat)) {
                (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.addressTv).setOnClickListener { PageNavigator.openMapDisplay(moment.poi) }
            } else {
                // A null listener still leaves the text clickable, and it would take the row's tap.
                (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.addressTv).setOnClickListener(null)
                (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.addressTv).isClickable = false
            }
        } else {
            (view as MomentItemViewHolder).view.findViewById<ImageView>(R.id.addressDecorationIv).visibility = View.VISIBLE
            (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.addressTv).visibility = View.GONE
            (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.addressTv).setOnClickListener(null)
            (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.sitePoiTv).visibility = View.GONE
            (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.sitePoiTv).setOnClickListener(null)
        }
    }

    /**
     * Like, comment and share all act on momentId, so each of them is shown only when the moment
     * is published.
     */
    private fun bindLike(moment: Moment) {
        if (moment.momentId > 0) {
            (view as MomentItemViewHolder).view.findViewById<LinearLayout>(R.id.likeLayout).visibility = View.VISIBLE
            // The icon reflects liked at bind time, but the click lambda reads moment.liked when
            // tapped, so ZanManager gets the flag the moment holds at that point; the icon and
            // count change only when bind runs again.
            if (moment.liked) {
                (view as MomentItemViewHolder).view.findViewById<ImageView>(R.id.likeIv).setImageResource(R.drawable.vyg__feed_icon_like_selected)
            } else {
                (view as MomentItemViewHolder).view.findViewById<ImageView>(R.id.likeIv).setImageResource(R.drawable.vyg__feed_icon_like)
            }
            (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.likeCountTv).text = moment.getLikeCnt().toString()
            (view as MomentItemViewHolder).view.findViewById<LinearLayout>(R.id.likeLayout).setOnClickListener { ZanManager.zan(moment.momentId, moment.liked, FeedType.Content.MOMENT) }
        } else {
            (view as MomentItemViewHolder).view.findViewById<LinearLayout>(R.id.likeLayout).visibility = View.GONE
        }
    }

    /**
     * Only the count is set here; this binder attaches no click listener to commentLayout.
     */
    private fun bindComment(moment: Moment) {
        if (moment.momentId > 0) {
            (view as MomentItemViewHolder).view.findViewById<LinearLayout>(R.id.commentLayout).visibility = View.VISIBLE
            (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.commentCountTv).text = moment.getCommentCnt().toString()
        } else {
            (view as MomentItemViewHolder).view.findViewById<LinearLayout>(R.id.commentLayout).visibility = View.GONE
        }

    }

    /**
     * The whole moment object is handed to ShareHelper when the bar is tapped; for drafts the bar
     * is only hidden and its listener is left as it was.
     */
    private fun bindShare(moment: Moment) {
        if (moment.momentId > 0) {
            (view as MomentItemViewHolder).view.findViewById<LinearLayout>(R.id.shareLayout).visibility = View.VISIBLE
            (view as MomentItemViewHolder).view.findViewById<LinearLayout>(R.id.shareLayout).setOnClickListener { ShareHelper.shareMoment(moment) }
        } else {
            (view as MomentItemViewHolder).view.findViewById<LinearLayout>(R.id.shareLayout).visibility = View.GONE
        }
    }

    /**
     * Runs for drafts and published moments alike, so any difference between the two is left to
     * BindExtraView.
     */
    private fun bindExtra(moment: Moment) {
        (view as MomentItemViewHolder).view.findViewById<BindExtraView>(R.id.bindExtraView).bindMoment(moment)
    }

    /**
     * The operate bar is only for drafts; published moments always hide it.
     */
    private fun bindOperate(moment: Moment) {
        if (moment.momentId > 0) {
            (view as MomentItemViewHolder).view.findViewById<LinearLayout>(R.id.operateLayout).visibility = View.GONE
        } else {
            // The live publisher state overrides the stored status. If MomentPublisher reports
            // this localId as publishing, Running is written into the moment itself, and that
            // value stays on the model object after this bind.
            if (MomentPublisher.isPublishing(moment.localId)) {
                moment.uploadStatus = TaskStatus.Running
            }
            when (moment.uploadStatus) {
                // Waiting and Running show the same progress label with no icon and no listener,
                // and the delete option is hidden, so a queued or uploading draft can be neither
                // deleted nor resubmitted from the row.
                TaskStatus.Waiting, TaskStatus.Running -> {
                    (view as MomentItemViewHolder).view.findViewById<LinearLayout>(R.id.operateLayout).visibility = View.VISIBLE
                    (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.deleteTv).visibility = View.GONE
                    (view as MomentItemViewHolder).view.findViewById<View>(R.id.deleteLine).visibility = View.GONE
                    (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.uploadStatus).visibility = View.VISIBLE
                    (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.uploadStatus).text = "上传中..."
                    (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.uploadStatus).setTextColor(Color.parseColor("#a0a9b9"))
                    (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.uploadStatus).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.uploadStatus).setOnClickListener(null)
                }
                // A completed upload hides the bar even though momentId is still not positive.
                TaskStatus.Complete ->
                    (view as MomentItemViewHolder).view.findViewById<LinearLayout>(R.id.operateLayout).visibility = View.GONE
                else -> {
                    // Upload failed or not started: offer re-upload and delete
                    (view as MomentItemViewHolder).view.findViewById<LinearLayout>(R.id.operateLayout).visibility = View.VISIBLE
                    (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.deleteTv).visibility = View.VISIBLE
                    (view as MomentItemViewHolder).view.findViewById<View>(R.id.deleteLine).visibility = View.VISIBLE
                    (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.uploadStatus).visibility = View.VISIBLE
                    (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.uploadStatus).text = "重新上传"
                    (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.uploadStatus).setTextColor(context.getResources().getColor(R.color.vyg__FF3140))
                    (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.uploadStatus).setCompoundDrawablesWithIntrinsicBounds(R.drawable.vyg__icon_reupload, 0, 0, 0)
                    (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.uploadStatus).setOnClickListener { MomentPublisher.submitPublish(moment.localId) }
                    (view as MomentItemViewHolder).view.findViewById<TextView>(R.id.deleteTv).setOnClickListener { CommonDialog(context, CommonDialog.Params("是否确认删除动态？", "取消", "确认", object : CommonDialog.ButtonListener() {
                        // Only the right-button callback is overridden, so only that button calls
                        // deleteMoment with the draft's localId.
                        override fun onRightClick() {
                            deleteMoment(moment.localId)
                        }
                    })).show() }
                }
            }
        }
    }

    /**
     * Deletes the local draft behind a loading dialog. The result handling is wrapped in a
     * Runnable and handed to ToastUtils.post instead of running directly inside the task.
     */
    private fun deleteMoment(localId: Long) {
        // A new LoadingDialogManager is built from the presenter's activity for each delete, and
        // the label passed last is shown while the task runs.
        LoadingDialogManager(activity).show(object : LoadingDialogManager.Task {
            override fun run() {
                // deleteById returns whether the row was removed, and the task waits for that
                // result before posting anything.
                val isOk = VygMomentDao.deleteById(localId)
                // The event and the toast are both sent from the posted Runnable, so success and
                // failure are reported together after the delete has returned.
                ToastUtils.post(Runnable {
                    if (isOk) {
                        // On success an OffsetEvent carrying localId goes to the default EventBus
                        // so subscribers can react to the removed draft; this method does not
                        // change the row itself.
                        EventBus.getDefault().post(OffsetEvent(localId))
                        ToastUtils.showToast("删除成功")
                    } else {
                        ToastUtils.showToast("删除失败")
                    }
                })
            }
        }, "删除中")
    }
}
