/*
 * Binds a follow button to a user and runs follow or unfollow requests for it. bindFollowButton
 * sets the label and icon from user.followed, and later taps pick the action from the current
 * label text. performFollowAction checks the network, asks for login, disables the view, and calls
 * FollowApi in a background task. It then posts back to the main thread to re-enable the view,
 * show a toast, and post a FollowEvent on success. The label itself changes only through
 * bindFollowButton or setFollowState.
 */
package cn.callalin.android.voyager.lib.business.ucenter.follow

import android.view.View
import android.widget.TextView

import cn.callalin.android.account.data.AuthUser
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.MainThreadUtils
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.framework.event.FollowEvent
import cn.callalin.android.voyager.lib.framework.event.FollowType
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.login.AuthUserListenerAdapter
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.util.ToastUtils

import de.greenrobot.event.EventBus

/**
 * 关注辅助类
 */
object FollowHelper {

    /**
     * 注册关注按钮
     */
    @JvmStatic
    fun bindFollowButton(view: TextView?, user: VygUserInfo) {
        updateFollowButton(user.followed, view)
        view?.setOnClickListener {
            // The label is the only follow state the listener reads. Any text other than "关注",
            // including "已关注", means unfollow. performFollowAction never rewrites the label, so
            // unless setFollowState is called after a success, the next tap repeats the same
            // action.
            val type = if ("关注" == view.text) {
                FollowType.FOLLOW
            } else {
                FollowType.UNFOLLOW
            }
            performFollowAction(view, type, user)
        }

        // INVISIBLE rather than GONE keeps the button's layout space when the profile belongs to
        // the logged-in user.
        if (AccountHelper.isCurrentUser(user.uid)) {
            view?.visibility = View.INVISIBLE
        } else {
            view?.visibility = View.VISIBLE
        }
    }

    /**
     * 关注
     */
    @JvmStatic
    fun performFollowAction(view: View?, type: FollowType, user: VygUserInfo) {
        // This check comes before the login prompt, so an offline tap only shows a toast.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast("请先打开wifi或流量开关")
            return
        }
        AccountHelper.requireLogin("关注", object : AuthUserListenerAdapter() {
            override fun onLogin(authUser: AuthUser) {
                super.onLogin(authUser)
                // The self check runs again after login, because the user who just logged in may
                // be the one this button targets.
                if (AccountHelper.isCurrentUser(user.uid)) {
                    // 不能关注自己，隐藏按钮
                    view?.visibility = View.INVISIBLE
                    return
                }
                // The button is disabled while the request runs off the main thread, so repeated
                // taps do not send duplicate requests. It is re-enabled on the main thread once the
                // request returns or fails.
                view?.isClickable = false
                CallalinConfig.executeTask(Runnable {
                    try {
                        val result = if (FollowType.FOLLOW == type) {
                            FollowApi.follow(user)
                        } else {
                            FollowApi.unfollow(user)
                        }
                        // Results are handled on the main thread because they touch the view and
                        // show toasts. FollowEvent is posted only when the call returned true.
                        MainThreadUtils.post(Runnable {
                            view?.isClickable = true
                            showFollowToast(result, type)
                            if (result) {
                                EventBus.getDefault().post(FollowEvent(type, user))
                            }
                        })
                    } catch (e: Exception) {
                        LogUtils.e("FollowHelper", e.toString())
                        MainThreadUtils.post(Runnable {
                            view?.isClickable = true
                            showFollowToast(false, type)
                        })
                    }
                })
            }
        })
    }

    /**
     * 设置关注按钮状态
     */
    @JvmStatic
    fun setFollowState(view: TextView?, type: FollowType) {
        // Only FOLLOW shows the followed state; every other FollowType shows the unfollowed one.
        val isFollowed = FollowType.FOLLOW == type
        updateFollowButton(isFollowed, view)
    }

    /**
     * 关注结果提示
     */
    private fun showFollowToast(result: Boolean, type: FollowType) {

        // For example, true with UNFOLLOW shows "已取消关注", and false with any type falls through to
        // "操作失败".
        if (result && FollowType.FOLLOW == type) {
            ToastUtils.showToast("关注成功")
            return
        }

        if (result && FollowType.FOLLOW != type) {
            ToastUtils.showToast("已取消关注")
            return
        }

        ToastUtils.showToast("操作失败")
    }

    /**
     * 更新界面状态
     */
    private fun updateFollowButton(isFollow: Boolean, view: TextView?) {
        // The followed state clears all compound drawables; the unfollowed state puts the follow
        // icon on the left.
        if (isFollow) {
            // 已关注
            view?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            view?.text = "已关注"
        } else {
            view?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vyg__user_icon_follow, 0, 0, 0)
            view?.text = "关注"
        }
    }

}
