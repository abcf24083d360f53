/*
 * Callback that shows one fixed failure toast. It takes no input and keeps no state.
 */
package cn.callalin.android.voyager.lib.business.route.detail.fragment

import cn.callalin.android.voyager.lib.util.ToastUtils

internal object ShareFailureToastLambda : () -> Unit {
    override fun invoke() {
        ToastUtils.showToast("更新公开状态失败，无法分享，再试一次吧～")
    }
}
