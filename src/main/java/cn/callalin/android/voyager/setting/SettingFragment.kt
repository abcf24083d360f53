/*
 * Main settings screen. It maps each row to a click handler, shows cache sizes, and clears caches
 * on request. Sizes are read on a background thread and written to the labels only if the fragment
 * is still alive. Clearing sets the label to 0MB at once and then deletes the data asynchronously,
 * so the label does not wait for the deletion to finish. The logout row appears only for logged-in
 * users, and the developer row only in debuggable builds.
 */
package cn.callalin.android.voyager.setting

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import cn.callalin.android.account.AccountManager
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.update.UpdateChecker
import cn.callalin.android.core.utils.FileUtils2
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.voyager.R
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment
import cn.callalin.android.voyager.lib.business.map.tile.TileUtils
import cn.callalin.android.voyager.lib.framework.dialog.CommonDialog
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.route.TileCacheFiles
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar
import cn.callalin.android.voyager.lib.util.FormatUtils
import kotlinx.android.synthetic.main.vyg__setting_fragment.*

class SettingFragment : SafeFragment() {
    override fun getLayoutId(): Int = R.layout.vyg__setting_fragment

    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        initToolBar()
        initItemClickListeners()
    }

    private fun initToolBar() {
        val toolbar = findView<CommonToolBar>(R.id.common_toolbar) as CommonToolBar
        toolbar.titleView.text = "设置"
        toolbar.setLeftIconClickListener { goBack() }
    }

    private fun initItemClickListeners() {
        systemSettingRl.setOnClickListener(SystemSettingClickListener)
        clearFileRl.setOnClickListener {
            // The right button confirms. It sets the label first, then starts ClearFileCacheTask
            // on a new thread.
            val commonDialog = CommonDialog(context, CommonDialog.Params("是否确认清除下载的路线及地图数据缓存？", "取消", "确认", object : CommonDialog.ButtonListener() {
                override fun onRightClick() {
                    fileCacheTv.text = "0MB"
                    clearFileCache()
                }
            }))
            commonDialog.show()
        }
        clearMapRl.setOnClickListener {
            // Same flow for offline map tiles, deleted through TileUtils.clearCacheAsync.
            val commonDialog = CommonDialog(context, CommonDialog.Params("是否确认清除离线地图缓存？", "取消", "确认", object : CommonDialog.ButtonListener() {
                override fun onRightClick() {
                    mapCacheTv.text = "0MB"
                    clearMapCache()
                }
            }))
            commonDialog.show()
        }
        appShareRl.setOnClickListener(ShareClickListener)
        feedbackRl.setOnClickListener(FeedbackClickListener)
        keepAliveRl.setOnClickListener(KeepAliveClickListener)
        aboutUsRl.setOnClickListener { AboutActivity.start(context) }
        secretRl.setOnClickListener(PrivacyPolicyClickListener)
        protocolRl.setOnClickListener(UserAgreementClickListener)
        checkUpdate.setOnClickListener { UpdateChecker.getInstance().checkUpdate(activity) }
        // Login state is checked only here, while the views are built, so the row does not update
        // if the state changes while this screen is open.
        if (AccountHelper.isLoggedIn()) {
            logoutTv.visibility = View.VISIBLE
        } else {
            logoutTv.visibility = View.GONE
        }
        logoutTv.setOnClickListener {
            // context!! throws if the fragment is detached when the row is clicked.
            AlertDialog.Builder(context!!)
                    .setMessage("退出登录无法显示全部路线，是否继续？")
                    .setPositiveButton("退出登录") { dialogInterface, i ->
                        run {
                            // Logs out and then finishes the hosting activity, so the user does
                            // not stay on this screen.
                            AccountManager.getInstance().logout()
                            finishActivity()
                        }
                    }
                    .setNegativeButton("取消", CancelDialogClickListener)
                    .create()
                    .show()
        }



        // In non-debuggable builds the row keeps its layout visibility and gets no listener.
        if (CallalinConfig.isDebuggable()){
            recordFunSetting.visibility = View.VISIBLE
            recordFunSetting.setOnClickListener(DevModeClickListener)
        }
        // Called last, after all listeners are attached, so the size labels are filled in
        // asynchronously.
        loadCacheSizes()
    }

    private fun loadCacheSizes() {
        // Directory sizing can be slow, so both sizes are computed off the main thread. A new
        // Thread is started on each call.
        Thread {
            val fileCacheText = FormatUtils.formatByteSize(getFileCacheSize())
            // The raw value is divided by 1024 and labeled MB. For example, 2560 becomes 2560.0 /
            // 1024 = 2.5, which is formatted by formatOneDecimal before "MB" is added.
            val mapCacheText = FormatUtils.formatOneDecimal((TileUtils.getCacheSize() * 1.0) / 1024) + "MB"
            // The labels are written only inside runIfAlive and only while isDestroyedOrDetached
            // is false, so a result that arrives after the screen closes is dropped.
            runIfAlive {
                if (!isDestroyedOrDetached()) {
                    fileCacheTv.text = fileCacheText
                    mapCacheTv.text = mapCacheText
                }
            }
        }.start()
    }

    override fun getStatName(): String = "设置页"

    private fun clearMapCache() {
        TileUtils.clearCacheAsync()
    }

    private fun clearFileCache() {
        Thread(ClearFileCacheTask).start()
    }

    // Measures only the directory from TileCacheFiles.getAmapDir, not the image disk cache that
    // ClearFileCacheTask also clears. On any Throwable it logs the error and returns 0.
    private fun getFileCacheSize(): Long {
        var size = 0L
        try {
            size = FileUtils2.getDirSize(TileCacheFiles.getAmapDir())
        } catch (e: Throwable) {
            LogUtils.error("getFileCacheSize", e.message)
        }
        return size
    }

}
