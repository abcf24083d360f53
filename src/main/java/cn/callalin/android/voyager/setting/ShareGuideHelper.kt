/*
 * Shows a one-time share prompt inside the given container. showIfNeeded checks its conditions,
 * marks the prompt as shown, and posts addShareView with a delay; addShareView inflates the
 * prompt, registers this helper as click listener on its five controls and adds it to the
 * container. onClick then either closes the prompt or shares to one of three channels and closes
 * it.
 */
package cn.callalin.android.voyager.setting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.share.refactor.ShareChannel
import cn.callalin.android.voyager.R
import cn.callalin.android.voyager.lib.framework.share.ShareHelper
import cn.callalin.android.voyager.lib.util.PrefsUtils

class ShareGuideHelper(viewGroup: ViewGroup) : View.OnClickListener {
    private val container = viewGroup
    private val context = viewGroup.context
    private var shareView: View? = null

    fun showIfNeeded() {
        if (!NetworkUtils.isNetworkConnected()) {
            return
        }

        // 启动次数不小于2次
        if (PrefsUtils.getInt("key_launch_count", 0) < 2) {
            return
        }

        // The flag is set before the delayed add, so the prompt is offered at most once per stored
        // flag, even if it never gets displayed.
        if (!PrefsUtils.getBoolean("key_share_app_guide", false)) {
            PrefsUtils.putBoolean("key_share_app_guide", true)
        } else {
            return
        }

        ToastUtils.postDelayed(Runnable {
            addShareView()
        }, 1000)
    }

    private fun addShareView() {
        val view = LayoutInflater.from(context).inflate(R.layout.vyg__app_share, container, false)
        view.findViewById<FrameLayout>(R.id.closeLayout).setOnClickListener(this)
        view.findViewById<TextView>(R.id.closeTv).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.pyqLayout).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.wxLayout).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.qqLayout).setOnClickListener(this)
        shareView = view
        container.addView(view)
    }

    override fun onClick(v: View) {
        // The controls wired in addShareView exist only after shareView is set, so clicks from
        // them find it non-null.
        val shareView = this.shareView!!
        // The clicked view is matched against each control found in the prompt; a view that
        // matches none does nothing.
        when (v) {
            shareView.findViewById<FrameLayout>(R.id.closeLayout) -> {
                removeShareView()
            }
            shareView.findViewById<TextView>(R.id.closeTv) -> {
                removeShareView()
            }
            shareView.findViewById<LinearLayout>(R.id.pyqLayout) -> {
                ShareHelper.shareBearingToChannel(ShareChannel.WEIXIN_MOMENT)
                removeShareView()
            }
            shareView.findViewById<LinearLayout>(R.id.wxLayout) -> {
                ShareHelper.shareBearingToChannel(ShareChannel.WEIXIN)
                removeShareView()
            }
            shareView.findViewById<LinearLayout>(R.id.qqLayout) -> {
                ShareHelper.shareBearingToChannel(ShareChannel.QQ)
                removeShareView()
            }
        }
    }

    private fun removeShareView() {
        container.removeView(shareView)
    }
}
