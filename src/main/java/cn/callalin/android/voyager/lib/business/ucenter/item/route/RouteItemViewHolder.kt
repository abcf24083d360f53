/*
 * Binds a MyRouteItemViewModel to a route row: cover, title, date, point count and distance, a
 * private icon, a source label and a right-hand share-or-upload menu. The menu label comes from
 * the route's rid, its localHighVersion flag and its upload status. A click on traceLayout
 * dispatches on the displayed label text, so that label doubles as the row's action state.
 * Uploading checks the network, requires login and then queues a RouteUploadTask; sharing goes
 * through RouteOpener.
 */
package cn.callalin.android.voyager.lib.business.ucenter.item.route

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.callalin.android.account.data.AuthUser
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.route.RouteMediaHelper
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.login.AuthUserListenerAdapter
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.framework.share.RouteOpener
import cn.callalin.android.voyager.lib.framework.task.TaskIds
import cn.callalin.android.voyager.lib.framework.task.TaskManager
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus
import cn.callalin.android.voyager.lib.framework.task.upload.RouteUploadTask
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.ToastUtils

class RouteItemViewHolder(routeItemView: MyRouteViewHolder) : BaseItemPresenter<MyRouteViewHolder, MyRouteItemViewModel>(routeItemView) {

    override fun bindModel(viewModel: MyRouteItemViewModel?) {
        super.bindModel(viewModel)

        RouteMediaHelper.loadImage(view.coverImage, R.drawable.vyg__route_cover_default, model.vygRoute.cover)
        view.nameText.text = model.vygRoute.title
        view.dateText.text = DateUtils.formatDate(model.vygRoute.createTime, "yyyy.MM.dd")

        // The distance is divided by 1000 and shown with two decimals. For example, 1500 gives
        // "1.50km", and with pointCount 3 the text becomes "3个点 | 1.50km".
        val distance = String.format("%.2f", model.vygRoute.distance / 1000f)
        if (model.vygRoute.pointCount == 0L) {
            view.extraInfoText.text = "${distance}km"
        } else {
            view.extraInfoText.text = "${model.vygRoute.pointCount}个点 | ${distance}km"
        }
        if (model.vygRoute.open) {
            view.privateIcon.visibility = View.GONE
        } else {
            view.privateIcon.visibility = View.VISIBLE
        }
        // Only the first matching rule labels the row. The order is: record routes with an import
        // source, then plan routes with a record source, then any clipped source regardless of
        // type. Every other route hides the label.
        if (model.vygRoute.type == VygRoute.TYPE_RECORD && model.vygRoute.sourceType == VygRoute.SOURCE_TYPE_IMPORT) {
            view.leftUpLabel.visibility = View.VISIBLE
            view.leftUpLabel.text = "导入"
            view.leftUpLabel.setBackgroundResource(R.drawable.vyg__shape_166df0_rbr18)
        } else if (model.vygRoute.type == VygRoute.TYPE_PLAN && model.vygRoute.sourceType == VygRoute.SOURCE_TYPE_RECORD) {
            view.leftUpLabel.visibility = View.VISIBLE
            view.leftUpLabel.text = "规划"
            view.leftUpLabel.setBackgroundResource(R.drawable.vyg__shape_ff2b00_rbr18)
        } else if (model.vygRoute.sourceType == VygRoute.SOURCE_TYPE_CLIP) {
            view.leftUpLabel.visibility = View.VISIBLE
            view.leftUpLabel.text = "截取"
            view.leftUpLabel.setBackgroundResource(R.drawable.vyg__shape_ff2b00_rbr18)
        } else {
            view.leftUpLabel.visibility = View.GONE
        }
        when {
            // The first match wins. When rid is above 0 and there is no newer local version, the
            // share entry shows regardless of upload status. When rid is 0 or below, this case is
            // false and the upload status decides. Only a route that matches none of the later
            // cases reaches the share entry in the else branch.
            if (model.vygRoute.rid <= 0) false else !model.vygRoute.localHighVersion -> {
                view.itemView.findViewById<TextView>(R.id.tvRightMenu).text = "分享"
                view.itemView.findViewById<ImageView>(R.id.imgRightMenu).setImageResource(R.drawable.vyg__route_share_2)
            }
            // While an upload is running or waiting, a logged-out user sees the plain upload label
            // rather than the in-progress one. A click then leads into startUpload, and so to
            // login.
            model.vygRoute.uploadStatus == TaskStatus.Running || model.vygRoute.uploadStatus == TaskStatus.Waiting ->
                if (AccountHelper.isLoggedIn()) {
                    view.itemView.findViewById<TextView>(R.id.tvRightMenu).text = "上传中"
                    view.itemView.findViewById<ImageView>(R.id.imgRightMenu).setImageResource(R.drawable.vyg__route_upload_2)
                } else {
                    view.itemView.findViewById<TextView>(R.id.tvRightMenu).text = "上传"
                    view.itemView.findViewById<ImageView>(R.id.imgRightMenu).setImageResource(R.drawable.vyg__route_upload_2)
                }
            model.vygRoute.uploadStatus == TaskStatus.DEFAULT || model.vygRoute.uploadStatus == TaskStatus.Fail -> {
                view.itemView.findViewById<TextView>(R.id.tvRightMenu).text = "上传"
                view.itemView.findViewById<ImageView>(R.id.imgRightMenu).setImageResource(R.drawable.vyg__route_upload_2)
            }
            model.vygRoute.localHighVersion -> {
                view.itemView.findViewById<TextView>(R.id.tvRightMenu).text = "上传"
                view.itemView.findViewById<ImageView>(R.id.imgRightMenu).setImageResource(R.drawable.vyg__route_upload_2)
            }
            else -> {
                view.itemView.findViewById<TextView>(R.id.tvRightMenu).text = "分享"
                view.itemView.findViewById<ImageView>(R.id.imgRightMenu).setImageResource(R.drawable.vyg__route_share_2)
            }
        }
        view.itemView.setOnClickListener {
            Navigator.openRouteDetail(model.vygRoute.rid, model.vygRoute.localId)
        }
        // A running upload ignores the click when the user is logged in, but restarts the upload
        // when logged out. Every other case follows the label text set in bindModel or
        // startUpload, so renaming those strings changes what a click does.
        view.traceLayout.setOnClickListener {
            if (model.vygRoute.uploadStatus == TaskStatus.Running) {
                if (AccountHelper.isLoggedIn()) {
                    return@setOnClickListener
                } else {
                    startUpload()
                    return@setOnClickListener
                }
            }

            when (view.itemView.findViewById<TextView>(R.id.tvRightMenu).text) {
                "分享" -> share()
                "上传" -> startUpload()
                "上传中" -> {
                }
            }
        }
    }

    /**
     * Without a network connection, only a toast is shown. After login, the status becomes Waiting
     * and the label becomes the in-progress text before the task is queued. A second click
     * therefore lands in the empty in-progress branch instead of queueing another upload.
     */
    private fun startUpload() = if (NetworkUtils.isNetworkConnected()) {
        AccountHelper.requireLogin("上传", object : AuthUserListenerAdapter() {
            override fun onLogin(authUser: AuthUser) {
                model.vygRoute.uploadStatus = TaskStatus.Waiting
                view.itemView.findViewById<TextView>(R.id.tvRightMenu).text = "上传中"

                // The task is built and added through CallalinConfig.executeTask rather than inline
                // in the login callback.
                CallalinConfig.executeTask {
                    // The task is keyed by TaskIds.routeLocalId and receives the same VygRoute
                    // reference that this row displays.
                    val uploadTask = RouteUploadTask(TaskIds.routeLocalId(model.vygRoute), model.vygRoute, null)
                    TaskManager.getInstance().addTask(uploadTask)
                }
            }
        })
    } else {
        ToastUtils.showToast("网络没有打开")
    }

    /**
     * openRoute takes a success callback and a failure callback. On success, the private icon is
     * hidden and the result goes to shareRouteOutside; on failure, the icon is shown again along
     * with a toast.
     */
    private fun share() {
        RouteOpener.openRoute(model.vygRoute, {
            view.privateIcon.visibility = View.GONE
            PageNavigator.shareRouteOutside(it)
        }, {
            view.privateIcon.visibility = View.VISIBLE
            ToastUtils.showToast("更新公开状态失败，无法分享，再试一次吧～")
        })
    }
}
