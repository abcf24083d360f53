/*
 * Loads one point for a detail screen and then answers ownership and like questions from that
 * cached point. It also deletes, likes and unlikes the point. Loading runs through
 * CallalinConfig.executeTask, and the other actions run as LoadingDialogManager tasks. Every
 * result reaches the view's callbacks through ToastUtils.post. loadPoint resets the shared point
 * to null first, so until a load finishes, delete and the like actions skip and isOwner answers
 * true.
 */
package cn.callalin.android.voyager.lib.business.point.presenter

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.voyager.lib.business.comment.like.LikeApi
import cn.callalin.android.voyager.lib.business.point.api.PointApi
import cn.callalin.android.voyager.lib.business.point.fragment.PointDetailFragment
import cn.callalin.android.voyager.lib.business.search.api.SearchApi
import cn.callalin.android.voyager.lib.framework.db.dao.PointDao
import cn.callalin.android.voyager.lib.framework.dialog.LoadingDialogManager
import cn.callalin.android.voyager.lib.framework.event.PointFocusEvent
import cn.callalin.android.voyager.lib.framework.event.PointSelectedEvent
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import de.greenrobot.event.EventBus

/**
 * 详情页相关Presenter
 * <p>
 * 用来加载点的详情
 * 删除点
 */
class PointDetailPresenter(var view: PointDetailFragment?) {

    private val TAG = "PointDetailPresenter"

    private var point: VygPoint? = null

    fun loadPoint(id: Long, localId: Long) {
        point = null
        CallalinConfig.executeTask {
            var errorMsg: String? = null
            // The local database is tried first when localId is positive; the network is used only
            // if nothing was found there and id is positive.
            if (localId > 0) {
                point = PointDao.getInstance().findById(localId)
            }
            if (point == null && id > 0) {
                try {
                    point = PointApi().fetchPoint(id)
                } catch (e: Exception) {
                    LogUtils.error(TAG, e.toString())
                    // Only an ApiException message reaches the view; any other failure leaves both
                    // the point and errorMsg null.
                    if (e is ApiException) {
                        errorMsg = e.message
                    }
                }
            }
            point?.let {
                // An altitude of exactly 0.0 counts as missing and is filled from an elevation
                // lookup when the network is connected.
                if (it.alt == 0.0 && NetworkUtils.isNetworkConnected()) {
                    it.alt = SearchApi().fetchElevation(it.lng, it.lat)
                }
            }
            ToastUtils.post(Runnable {
                // The view may have been destroyed or detached while loading, so this is checked
                // when the posted runnable runs.
                if (view != null && !view!!.isDestroyedOrDetached) {
                    view?.onPointLoaded(point, errorMsg)
                }
            })
        }
    }

    fun isOwner(): Boolean {
        // On this device and logged in, the user owns the point when it has no user or uid, or the
        // uid matches. Logged out, a null user or a non-empty uid counts as owned. From another
        // device, the user must be logged in with a matching uid.
        return if (point != null) {
            if (point!!.isCurrentDevice) {
                if (AccountHelper.isLoggedIn()) {
                    point!!.user == null || point!!.user?.uid.isNullOrEmpty() || point!!.user?.uid == AccountHelper.getCurrentCallalinId()
                } else {
                    point!!.user == null || point!!.user?.uid?.isNotEmpty() == true
                }
            } else {
                AccountHelper.isLoggedIn() && point!!.user != null && point!!.user?.uid == AccountHelper.getCurrentCallalinId()
            }
        } else true
    }

    fun isLiked(): Boolean {
        return point?.liked ?: false
    }

    fun deletePoint() {
        if (point == null || view == null) {
            return
        }
        LoadingDialogManager(view!!.activity).show(object : LoadingDialogManager.Task {
            override fun run() {
                // Starts as true so that a local-only point (pid 0) reports success after
                // deleteWithFiles removes its record and files.
                var deleted = true
                val p = point!!
                if (p.pid > 0) {
                    try {
                        deleted = PointApi().deletePoint(p.pid)
                        if (deleted) {
                            PointDao.getInstance().deleteByPid(p.pid)
                        }
                    } catch (e: Exception) {
                        LogUtils.error(TAG, e.toString())
                        // An error whose message contains this fixed text is treated as already
                        // deleted on the server, so the local row is removed too.
                        deleted = e.message?.contains("打点不存在") ?: false
                        if (deleted) {
                            PointDao.getInstance().deleteByPid(p.pid)
                        }
                    }
                } else {
                    PointDao.getInstance().deleteWithFiles(p)
                }

                ToastUtils.post(Runnable {
                    // Only a null view is guarded here, so the result is delivered even to a
                    // detached fragment that has not been cleared with detachView.
                    view?.onDeleteResult(deleted, p)
                })
            }
        }, "正在删除")
    }

    fun refreshLikeStatus() {
        if (point != null && point!!.pid > 0 && view != null) {
            LoadingDialogManager(view!!.activity).show(object : LoadingDialogManager.Task {
                override fun run() {
                    var liked = false
                    try {
                        // Sends a like through LikeApi.likePoint; the cached liked flag changes
                        // only when the call returns without throwing.
                        liked = LikeApi().likePoint(point!!.pid)
                        point!!.liked = liked
                    } catch (e: Exception) {
                        LogUtils.error(TAG, e.toString())
                    }
                    if (liked) {
                        // PointSelectedEvent is posted only after a successful like, before the
                        // view callback is queued.
                        EventBus.getDefault().post(PointSelectedEvent(point!!))
                    }
                    ToastUtils.post(Runnable {
                        view?.onStarResult(liked)
                    })
                }
            }, "")
        }
    }

    fun toggleLike() {
        if (point != null && point!!.pid > 0 && view != null) {
            LoadingDialogManager(view!!.activity).show(object : LoadingDialogManager.Task {
                override fun run() {
                    var unLike = false
                    try {
                        // Sends an unlike, and a successful unlike sets liked to false.
                        unLike = LikeApi().unlikePoint(point!!.pid)
                        point!!.liked = !unLike
                    } catch (e: Exception) {
                        LogUtils.error(TAG, e.toString())
                    }
                    if (unLike) {
                        // PointFocusEvent goes out only when the unlike succeeded; failures just
                        // report false to the view.
                        EventBus.getDefault().post(PointFocusEvent(point!!))
                    }
                    ToastUtils.post(Runnable {
                        view?.onUnstarResult(unLike)
                    })
                }
            }, "")
        }
    }

    fun detachView() {
        // Tasks still running then find view null, and their posted callbacks do nothing.
        view = null
    }

}
