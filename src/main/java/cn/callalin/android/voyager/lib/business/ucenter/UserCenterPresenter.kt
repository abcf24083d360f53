/*
 * Runs the user-center screen: it turns message counts into EventBus events, fills in the route,
 * point and moment counts, and loads the user profile. Work runs through
 * CallalinConfig.executeTask, and UI updates come back through ToastUtils.post; each update is
 * skipped if the fragment is destroyed or detached by then. The message listener is added by
 * registerMessageListener and removed by unregisterMessageListener. Profile loading uses the
 * network when connected and caches the JSON in preferences, then falls back to that cache when
 * offline.
 */
package cn.callalin.android.voyager.lib.business.ucenter

import cn.callalin.android.account.AccountManager
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.voyager.lib.business.msg.MessageState
import cn.callalin.android.voyager.lib.business.msg.count.MessageCountListener
import cn.callalin.android.voyager.lib.business.msg.count.MessageCountManager
import cn.callalin.android.voyager.lib.business.sync.point.PointSyncManager
import cn.callalin.android.voyager.lib.business.sync.route.RouteSyncManager
import cn.callalin.android.voyager.lib.framework.db.dao.VygMomentDao
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.util.PrefsUtils
import com.alibaba.fastjson.JSON
import de.greenrobot.event.EventBus

class UserCenterPresenter(private val userCenterFragment: UserCenterFragment) {
    /**
     * The listener is kept in a field so that removeListener receives the same instance that was
     * passed to addListener.
     */
    private val messageCountListener = MessageCountListener { messageCountModel -> postMessageCount(messageCountModel.total) }

    fun getUserCenterFragment(): UserCenterFragment {
        return userCenterFragment
    }

    fun registerMessageListener() {
        MessageCountManager.addListener(messageCountListener)
    }

    fun unregisterMessageListener() {
        MessageCountManager.removeListener(messageCountListener)
    }

    fun initMessageCount() {
        MessageCountManager.clearAll()
    }

    fun refreshMessageCount() {
        MessageCountManager.loadAsync(null)
    }

    /**
     * Any count of zero or below is posted as MessageState(false, 0). A count of 3, for example,
     * is posted as MessageState(true, 3).
     */
    private fun postMessageCount(count: Int) {
        if (count > 0) {
            EventBus.getDefault().post(MessageState(true, count))
        } else {
            EventBus.getDefault().post(MessageState(false, 0))
        }
    }

    fun refreshUserCenter() {
        CallalinConfig.executeTask {
            // The task stops before any loading if the fragment is already gone.
            if (userCenterFragment.isDestroyedOrDetached) {
                return@executeTask
            }
            // Each count is the size of the loaded list, and a null list counts as 0.
            var routeCount = 0
            val routeList = RouteSyncManager.getInstance().loadRoutes()
            if (routeList != null) {
                routeCount = routeList.size
            }
            ToastUtils.post {
                if (!userCenterFragment.isDestroyedOrDetached) {
                    userCenterFragment.setRouteCount(routeCount)
                }
            }
            var pointCount = 0
            val pointList = PointSyncManager.getInstance().loadPoints()
            if (pointList != null) {
                pointCount = pointList.size
            }
            ToastUtils.post {
                if (!userCenterFragment.isDestroyedOrDetached) {
                    userCenterFragment.setPointCount(pointCount)
                }
            }
            val localMomentList = VygMomentDao.listByUid(AccountHelper.getCurrentCallalinId())
            var momentCount = 0
            // If the profile request fails, momentCount stays 0, so the displayed total falls back
            // to local moments only.
            try {
                val userInfo = UserApi().fetchUserInfo()
                momentCount = userInfo.mCnt
            } catch (e: Exception) {
                LogUtils.error("UserCenterFragment", e.toString())
            }

            val finalMomentCount = momentCount
            ToastUtils.post {
                if (userCenterFragment.isDestroyedOrDetached) {
                    return@post
                }
                // The displayed total is the server's mCnt plus the current user's local moments.
                // For example, an mCnt of 5 plus 2 local moments shows 7.
                userCenterFragment.setMomentCount(finalMomentCount + if (localMomentList != null) localMomentList.size else 0)
            }
        }
    }

    /**
     * 加载用户基本信息。
     */
    fun loadUserInfo(callback: UserInfoCallback?) {
        // Each load delivers one of the three callbacks, posted through ToastUtils.post.
        CallalinConfig.executeTask(UserInfoLoader(callback))
    }

    /**
     * Delivered on the posting side of ToastUtils.post, never from the background task itself.
     */
    interface UserInfoCallback {
        fun onUserInfoLoaded(userInfo: VygUserInfo)

        fun onLoadFailed()

        fun onLoggedOut()
    }

    internal class UserInfoLoader(private val callback: UserInfoCallback?) : Runnable {

        private fun notifyLoggedOut() {
            ToastUtils.post { if (callback != null) callback.onLoggedOut() }
        }

        private fun notifyLoadFailed() {
            ToastUtils.post { if (callback != null) callback.onLoadFailed() }
        }

        private fun notifyUserInfoLoaded(userInfo: VygUserInfo) {
            ToastUtils.post {
                // The account info is updated before the callback runs, so the callback already
                // sees the new profile through AccountHelper.
                AccountHelper.setUserInfo(userInfo)
                if (callback != null) callback.onUserInfoLoaded(userInfo)
            }
        }

        override fun run() {
            val accountManager = AccountManager.getInstance()
            // A signed-out user is reported before the network or the cache is touched.
            if (!accountManager.isLoggedIn) {
                notifyLoggedOut()
                return
            }
            var userInfo: VygUserInfo? = null
            if (NetworkUtils.isNetworkConnected()) {
                try {
                    userInfo = UserApi().fetchUserInfo()
                    // The serialized profile is cached under KEY_VYG_USER_INFO for the offline
                    // branch below. If serialization or saving throws, the load is reported as
                    // failed.
                    PrefsUtils.putString("KEY_VYG_USER_INFO", JSON.toJSONString(userInfo))
                    notifyUserInfoLoaded(userInfo)
                } catch (e: Exception) {
                    LogUtils.error("VygAccountHelper", e.message)
                    notifyLoadFailed()
                }

            } else {
                // The empty default means no cached profile exists, and parsing is skipped.
                val userInfoStr = PrefsUtils.getString("KEY_VYG_USER_INFO", "")
                if (StringUtils.isNotEmpty(userInfoStr)) {
                    try {
                        userInfo = JSON.parseObject(userInfoStr, VygUserInfo::class.java)
                    } catch (e: Exception) {
                        // If parsing fails, userInfo stays null and the result is a load failure.
                        LogUtils.error("VygAccountHelper", e.message)
                    }

                }

                // A cached profile is used only if its uid belongs to the current account. A
                // profile cached by another account is reported as a failure.
                if (userInfo != null && AccountHelper.isCurrentUser(userInfo.uid)) {
                    notifyUserInfoLoaded(userInfo)
                } else {
                    notifyLoadFailed()
                }
            }
        }
    }
}
