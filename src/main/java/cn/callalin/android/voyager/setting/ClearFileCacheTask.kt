/*
 * Deletes the directory from TileCacheFiles.getAmapDir and then clears the AsImage disk cache.
 * SettingFragment.clearFileCache runs it on a new thread, so that disk work never runs on the main
 * thread.
 */
package cn.callalin.android.voyager.setting

import cn.callalin.android.core.utils.FileUtils2
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.route.TileCacheFiles

object ClearFileCacheTask : Runnable {
    override fun run() {
        try {
            FileUtils2.deleteDir(TileCacheFiles.getAmapDir())
            AsImage.clearDiskCache()
        } catch (e: Exception) {
            // Both steps share one try, so if the directory delete throws, the image disk cache is
            // not cleared. The error is only logged and nothing reaches the caller.
            LogUtils.error("clearFileCache", e.message)
        }
    }
}
