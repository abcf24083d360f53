/*
 * Bottom sheet that steers the user to share a route, either as a generated video through
 * shareFriend or to a circle through shareCircle. A share tap checks the network and requires
 * login, then either shares at once or switches the sheet to an upload prompt. The chosen action
 * is kept in pendingAction. refreshIfShowing redraws the upload state, and updateRoute with the
 * new route runs the pending action if the sheet is still open. The close button and the offline
 * path both call closeAction.
 */
package cn.callalin.android.voyager.lib.business.route.detail.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.account.data.AuthUser
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.login.AuthUserListenerAdapter
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.stat.EventTracker
import cn.callalin.android.voyager.lib.framework.task.TaskIds
import cn.callalin.android.voyager.lib.framework.task.TaskManager
import cn.callalin.android.voyager.lib.framework.task.upload.RouteUploadTask
import cn.callalin.android.voyager.lib.util.ToastUtils

class RouteSyncDialog(
    context: Context?,
    private var route: VygRoute,
    private val shareFriend: () -> Unit,
    private val shareCircle: () -> Unit,
    private val closeAction: () -> Unit
) : Dialog(context, R.style.vyg_dialog_style) {

    // Share action to run once the route has been uploaded
    private var pendingAction: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vyg__dialog_share_guide)
        window?.setLayout(context.resources.displayMetrics.widthPixels, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        window?.setBackgroundDrawableResource(R.drawable.vyg__shape_ffffff_rt12)
        // A dim amount of 0 leaves the screen behind the sheet undimmed.
        window?.attributes?.dimAmount = 0.0f
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        findViewById<ImageView>(R.id.dialogCloseIv).setOnClickListener {
            ToastUtils.showToast("取消分享")
            closeAction.invoke()
            dismiss()
            EventTracker.track("路线详情页-分享引导弹窗-关闭")
        }
        findViewById<TextView>(R.id.shareVideoTv).setOnClickListener {
            shareRoute(shareFriend)
            EventTracker.track("路线详情页-分享引导弹窗-生成视频")
        }
        findViewById<TextView>(R.id.shareCircleTv).setOnClickListener {
            shareRoute(shareCircle)
            EventTracker.track("路线详情页-分享引导弹窗-分享到越野圈")
        }
        EventTracker.track("路线详情页--分享引导弹窗-展示")
    }

    private fun shareRoute(action: () -> Unit) {
        if (!NetworkUtils.isNetworkConnected()) {
            // Compares function references, so the video-failure toast shows only when the exact
            // shareFriend instance was passed.
            if (action == shareFriend) {
                ToastUtils.showToast("当前网络差，生成失败")
            } else {
                ToastUtils.showToast("当前网络差，分享失败")
            }
            closeAction.invoke()
            dismiss()
        } else {
            AccountHelper.requireLogin("", object : AuthUserListenerAdapter() {
                override fun onLogin(authUser: AuthUser) {
                    // Set before the branch so that updateRoute can still run the action after an
                    // upload finishes.
                    pendingAction = action
                    // A route with a server id (rid above 0) and no newer local changes is shared
                    // directly; rid 0 or localHighVersion true leads to the upload prompt instead.
                    if (route.rid > 0 && !route.localHighVersion) {
                        action.invoke()
                        dismiss()
                    } else {
                        findViewById<TextView>(R.id.shareVideoTv).visibility = View.GONE
                        findViewById<TextView>(R.id.shareCircleTv).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.goShareLl).visibility = View.VISIBLE
                        refreshUploadState()
                    }
                }
            })
        }
    }

    private fun refreshUploadState() {
        val localId = TaskIds.routeLocalId(route)
        // If an upload task for this route is already queued, only the uploading label is shown
        // and no upload click is wired.
        if (TaskManager.getInstance().containsTask(localId)) {
            findViewById<TextView>(R.id.uploadingTv).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.uploadingTv).visibility = View.GONE
            findViewById<LinearLayout>(R.id.goShareLl).setOnClickListener {
                findViewById<TextView>(R.id.uploadingTv).visibility = View.VISIBLE
                TaskManager.getInstance().addTask(RouteUploadTask(localId, route, null))
                // The listener removes itself after queuing one RouteUploadTask, so repeated taps
                // cannot queue duplicates.
                findViewById<LinearLayout>(R.id.goShareLl).setOnClickListener(null)
            }
        }
    }

    /**
     * Does nothing once the dialog is no longer showing.
     */
    fun refreshIfShowing() {
        if (isShowing) {
            refreshUploadState()
        }
    }

    fun updateRoute(route: VygRoute) {
        this.route = route
        val action = pendingAction
        // The action runs only if a share was chosen and the sheet is still open, and the dialog
        // is dismissed before the action runs, the same order as the direct-share path.
        if (action != null && isShowing) {
            dismiss()
            action.invoke()
        }
    }
}
