/*
 * Settings page that guides the user to turn on background keep-alive and no-sleep options for the
 * detected phone brand. Each of the two set buttons posts a KeepAliveSettingHolder event and asks
 * KeepAliveHelper to open the matching system page. On success it starts FloatViewService half a
 * second later with the brand's step text, so the steps float over the system screen. On failure
 * it shows a toast and opens a help page instead. The overlay is stopped on resume, on an activity
 * result, when the close-system-dialogs broadcast arrives, and on destroy.
 */
package cn.callalin.android.voyager.lib.business.keepalive.setting

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.TextView
import cn.callalin.android.core.route.RouterFacade
import cn.callalin.android.core.utils.MainThreadUtils
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.core.webview.HTML5Activity
import cn.callalin.android.core.webview.HtmlExtra
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar
import cn.callalin.android.voyager.lib.util.ToastUtils
import de.greenrobot.event.EventBus

class KeepSettingFragment : BaseLayoutFragment() {

    /**
     * Set in initView; if it is null, the step labels built from string templates read
     * "设置步骤：null".
     */
    private var currentBrand: BrandAliveEnum? = null
    private var homeWatcher: HomeWatcherReceiver? = null
    override fun getContentLayoutId(): Int =
        R.layout.vyg__keep_alive_setting_fragment

    @SuppressLint("SetTextI18n")
    override fun initView(view: View?) {
        requireView().findViewById<CommonToolBar>(R.id.common_toolbar)
            .setLeftIconClickListener { finishActivity() }
        requireView().findViewById<CommonToolBar>(R.id.common_toolbar).setTitle("后台保活设置")
        // 获取当前机型
        currentBrand = KeepAliveHelper.getCurrentBrand()
        // buildBrand
        requireView().findViewById<TextView>(R.id.tvPhoneBrand).text = currentBrand?.brandName
        // 保活
        requireView().findViewById<TextView>(R.id.aliveDescTv).text = "设置步骤：${currentBrand?.daemonDes}"
        requireView().findViewById<TextView>(R.id.sleepDescTv).text = "设置步骤：${currentBrand?.noSleepDes}"

        requireView().findViewById<TextView>(R.id.daemonAliveSetTv).setOnClickListener {
            // Subscribers such as a registered NoticeBarController receive this event and show
            // their notice bar.
            EventBus.getDefault().post(KeepAliveSettingHolder())
            // The !! throws if the fragment is no longer attached to an activity.
            val activity = activity!!
            if (KeepAliveHelper.jumpToDaemonSetting(activity)){
                // The check inside the 500ms delayed task skips starting the overlay if the
                // fragment was destroyed or detached during the wait.
                MainThreadUtils.postDelayed({
                    if (!isDestroyedOrDetached()) {
                        showFloatWindow(currentBrand?.daemonDes)
                    }
                }, 500)
            }else{
                // A false result means no direct jump exists for this phone, so the user gets a
                // toast and the help page.
                ToastUtils.showToast("暂时不支持您手机快速跳转，请手动设置")
                openHelpPage()
            }
        }

        requireView().findViewById<TextView>(R.id.noSleepSetTv).setOnClickListener {
            EventBus.getDefault().post(KeepAliveSettingHolder())
            val activity = activity!!
            if (KeepAliveHelper.jumpToNoSleepSetting(activity)){
                MainThreadUtils.postDelayed({
                    if (!isDestroyedOrDetached()) {
                        showFloatWindow(currentBrand?.noSleepDes)
                    }
                }, 500)
            }else{
                ToastUtils.showToast("暂时不支持您手机快速跳转，请手动设置")
                openHelpPage()
            }
        }

    }

    override fun loadContent() {
        // 保活设置引导
        requireView().findViewById<TextView>(R.id.tvSettingDetail)
            .setOnClickListener {
                openHelpPage()
            }
        // Registered here and unregistered in onDestroy. ACTION_CLOSE_SYSTEM_DIALOGS is sent when
        // the user presses Home or opens recent apps, so leaving to the launcher removes the
        // overlay.
        homeWatcher = HomeWatcherReceiver(this)
        val filter = IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        context?.registerReceiver(homeWatcher, filter)
    }

    private fun openHelpPage() {
        // When online, the help page opens through the router; when offline, it falls back to the
        // bundled asset page without a title bar.
        if (NetworkUtils.isNetworkConnected()) {
            RouterFacade.openUrl("http://links.example/71kay")
        } else {
            val builder = HtmlExtra.Builder()
            builder.setUrl("file:///android_asset/keeplive/index.html")
            builder.setShowTitleBar(false)
            HTML5Activity.launch(context, builder.build())
        }
    }

    override fun onResume() {
        super.onResume()
        // Coming back from the system settings page resumes this fragment, so the floating steps
        // are no longer needed.
        stopFloatService()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        stopFloatService()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopFloatService()
        context?.unregisterReceiver(homeWatcher)
    }

    /**
     * 停止悬浮窗服务
     */
    private fun stopFloatService() {
        val intent = Intent(
            context,
            FloatViewService::class.java
        )
        // Stopping a service that is not running has no effect, so this can be called on every
        // resume.
        context?.stopService(intent)
    }

    /**
     * 展示悬浮窗
     */
    private fun showFloatWindow(msg: String?) {
        startFloatService(msg)
    }

    /**
     * 启动悬浮窗服务
     */
    private fun startFloatService(msg: String?) {
        val intent = Intent(
            context,
            FloatViewService::class.java
        )
        intent.putExtra("msg", msg)
        // Each start reaches onStartCommand again, which resets the overlay to the bubble with the
        // new message.
        context?.startService(intent)
    }

    class HomeWatcherReceiver(private val fragment: KeepSettingFragment) :
        BroadcastReceiver() {
        /**
         * Stops the overlay through the broadcast's own context, so it does not depend on the
         * fragment's state.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            val intent = Intent(context, FloatViewService::class.java)
            context?.stopService(intent)
        }
    }

}
