/*
 * Binds a third-party account to the current user. It first authorizes with a share channel and
 * turns the returned user info into a ThirdLoginRequest. It then runs a bind check through
 * CallalinConfig.executeTask. A normal response gives a token that is bound at once. An
 * ApiException with error code 20029 instead leads to a dialog that offers to move the existing
 * binding to the current account. Every LoadListener callback from the bind steps and the dialog
 * itself is handed to ToastUtils.post rather than called from the worker thread.
 */
package cn.callalin.android.account.common

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.support.annotation.RestrictTo

import cn.callalin.android.account.AccountInnerHelper
import cn.callalin.android.account.ThirdLoginPlatform
import cn.callalin.android.account.api.ThirdPartyBindApi
import cn.callalin.android.account.api.data.ThirdLoginRequest
import cn.callalin.android.account.callback.LoadListener
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.share.callalin_share_sdk.contract.ShareDataListener
import cn.callalin.android.share.callalin_share_sdk.data.ShareUserInfo
import cn.callalin.android.share.callalin_share_sdk.model.QqShareChannel
import cn.callalin.android.share.callalin_share_sdk.model.ShareChannel2
import cn.callalin.android.share.callalin_share_sdk.model.WechatShareChannel

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object ThirdPartyBinder {

    fun bindWechat(activity: Activity?, listener: LoadListener?) {
        loginWithPlatform(activity, ThirdLoginPlatform.WECHAT, listener)
    }

    fun bindQq(activity: Activity?, listener: LoadListener?) {
        loginWithPlatform(activity, ThirdLoginPlatform.QQ, listener)
    }

    private fun loginWithPlatform(activity: Activity?, platform: ThirdLoginPlatform, listener: LoadListener?) {
        // Every platform other than QQ uses WechatShareChannel.
        val shareChannel = if (platform == ThirdLoginPlatform.QQ) QqShareChannel() else WechatShareChannel()
        // Logs out before authorizing, so any earlier authorization on the channel is cleared
        // first.
        shareChannel.logout()
        shareChannel.authorize(ShareLoginListener(activity, platform, listener))
    }

    /**
     * Connects the share-channel callbacks to the bind flow. User data starts the bind check, an
     * error logs the channel out and reports onError, and completion is passed on as onComplete.
     */
    class ShareLoginListener(val activity: Activity?, val platform: ThirdLoginPlatform, val listener: LoadListener?) : ShareDataListener() {

        override fun onShareData(shareChannel: ShareChannel2?, shareUserInfo: ShareUserInfo?) {
            bindAfterConfig(activity, buildRequest(shareUserInfo, platform.thirdPartyValue), listener)
        }

        override fun onShareError(shareChannel: ShareChannel2?, i: Int, throwable: Throwable?) {
            shareChannel?.logout()
            listener?.onError(throwable)
        }

        override fun onShareComplete(shareChannel: ShareChannel2?) {
            listener?.onComplete()
        }
    }

    private fun bindAfterConfig(activity: Activity?, thirdLoginRequest: ThirdLoginRequest, listener: LoadListener?) {
        CallalinConfig.executeTask(BindTask(thirdLoginRequest, listener, activity))
    }

    private fun handleTokenConflict(activity: Activity?, token: String, request: ThirdLoginRequest, listener: LoadListener?) {
        // The conflict is handed to post instead of showing the dialog from the worker thread
        // that found it.
        ToastUtils.post(BindConflictRunnable(activity, listener, request, token))
    }

    private class BindConflictRunnable(private val activity: Activity?,
                                       private val listener: LoadListener?,
                                       private val request: ThirdLoginRequest,
                                       private val token: String) : Runnable {

        override fun run() {
            // A missing, finishing or destroyed activity cannot host the dialog, so the bind is
            // reported as failed instead of being left pending.
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                listener?.onError(Throwable("绑定失败"))
                return
            }
            // Choosing to rebind starts bindAccount as a new background task, because it calls the
            // bind API synchronously. Declining reports onError.
            showConflictDialog(activity, request, DialogInterface.OnClickListener { dialogInterface, i ->
                CallalinConfig.executeTask { bindAccount(token, request, listener) }
            }, DialogInterface.OnClickListener { dialog, which -> listener?.onError(Throwable("绑定失败,已绑定其它账户")) })
        }

    }


    private fun showConflictDialog(activity: Activity?, request: ThirdLoginRequest,
                                   listener: DialogInterface.OnClickListener?,
                                   listener1: DialogInterface.OnClickListener?) {
        val sb = StringBuilder()
        // Any thirdParty value other than the WECHAT one is labelled as QQ in the message.
        sb.append(if (ThirdLoginPlatform.WECHAT.thirdPartyValue == request.thirdParty) "微信" else "QQ")
        AlertDialog.Builder(activity)
                .setTitle("绑定失败")
                .setMessage("你的" + sb + "账号已被其他示例账号绑定，是否换绑至当前登录账号")
                .setCancelable(false)
                .setPositiveButton("暂不换绑", listener1)
                .setNegativeButton("换绑", listener)
                .create()
                .show()
    }

    /**
     * Runs on a worker thread. It makes the bind call synchronously, stores the returned model
     * through AccountInnerHelper.updateUserInfo, logs an event and posts the outcome. A null
     * result is posted as a failure.
     */
    private fun bindAccount(token: String, request: ThirdLoginRequest, listener: LoadListener?) {
        val thirdPartyBindApi = ThirdPartyBindApi()
        try {
            val thirdPartyBindResultModel = thirdPartyBindApi.bindThirdParty(token)
            if (thirdPartyBindResultModel != null) {
                AccountInnerHelper.updateUserInfo(thirdPartyBindResultModel)
                AuthUtils.onEvent("绑定第三方账号-绑定"
                        + (if (ThirdLoginPlatform.WECHAT.thirdPartyValue == request.thirdParty) "微信" else "qq")
                        + "成功")
                ToastUtils.post(BindSuccessRunnable(listener))
            } else {
                ToastUtils.post(BindFailRunnable(listener))
            }
        } catch (e: Exception) {
            // Any exception, including one thrown by updateUserInfo, reaches the listener as onError
            // on the posted runnable.
            ToastUtils.post(BindErrorRunnable(listener, e))
        }

    }

    private class BindSuccessRunnable(private val listener: LoadListener?) : Runnable {
        override fun run() {
            listener?.onStart()
        }

    }

    private class BindFailRunnable(private val listener: LoadListener?) : Runnable {
        override fun run() {
            listener?.onError(Throwable("绑定失败"))
        }

    }

    private class BindErrorRunnable(private val listener: LoadListener?, private val e: Exception) : Runnable {
        override fun run() {
            listener?.onError(e)
        }
    }

    private class BindTask(private val thirdLoginRequest: ThirdLoginRequest, private val listener: LoadListener?, private val activity: Activity?) : Runnable {

        override fun run() {
            val thirdPartyBindApi = ThirdPartyBindApi()
            try {
                // A normal response must carry a non-empty token in its data. That token goes
                // straight to bindAccount on this same worker thread.
                val nativeApiResponse = thirdPartyBindApi.checkThirdPartyBind(thirdLoginRequest)
                val bindString = nativeApiResponse.data.getString("token")
                if (StringUtils.isEmpty(bindString)) {
                    ToastUtils.post { listener?.onError(Throwable("绑定失败")) }

                } else {
                    bindAccount(bindString, thirdLoginRequest, listener)
                }
            } catch (e: ApiException) {
                // An ApiException may carry no response; with nothing to inspect, a generic
                // failure is posted.
                val nativeApiResponse = e.apiResponse
                if (nativeApiResponse == null) {
                    ToastUtils.post { listener?.onError(Throwable("绑定失败")) }

                    return
                }
                // Any exception thrown while reading the token or handing off the conflict is
                // caught below and reported as a generic failure, so it does not escape the task.
                try {
                    val token = nativeApiResponse.data.getString("token")
                    // 是否需要换绑
                    if (20029 == nativeApiResponse.errorCode) {
                        handleTokenConflict(activity, token, thirdLoginRequest, listener)
                    } else {
                        ToastUtils.post { listener?.onError(e) }
                    }
                } catch (ex: Exception) {
                    ToastUtils.post { listener?.onError(Throwable("绑定失败")) }
                }

            } catch (e: InternalException) {
                // InternalException and HttpException reach the listener as they are, without
                // being wrapped.
                ToastUtils.post { listener?.onError(e) }
            } catch (e: HttpException) {
                ToastUtils.post { listener?.onError(e) }
            }
        }

    }

    /**
     * A null shareUserInfo leaves every field except thirdParty null.
     */
    private fun buildRequest(shareUserInfo: ShareUserInfo?, platform: String): ThirdLoginRequest {
        val thirdLoginRequest = ThirdLoginRequest()
        thirdLoginRequest.thirdParty = platform
        thirdLoginRequest.openId = shareUserInfo?.name
        thirdLoginRequest.unionId = shareUserInfo?.avatarUrl
        thirdLoginRequest.avatar = shareUserInfo?.phone
        thirdLoginRequest.gender = shareUserInfo?.gender?.name
        thirdLoginRequest.nickname = shareUserInfo?.signature
        return thirdLoginRequest
    }

}
