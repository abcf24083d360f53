/*
 * Builds one shared ExoPlayer disk cache on first access. It sits in the external cache directory
 * when storage is mounted, otherwise in the internal cache directory, under an exo_cache folder.
 */
package cn.callalin.android.voyager.lib.framework.media.video.play.core

import android.os.Environment
import cn.callalin.android.core.config.CallalinConfig
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

object VideoCache {

    val cache: SimpleCache

    init {
        var rootDir: File? = null
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            rootDir = CallalinConfig.getContext().externalCacheDir
        }
        if (rootDir == null) {
            rootDir = CallalinConfig.getContext().cacheDir
        }

        /** 缓存路径 */
        val cacheDir = File(rootDir?.absolutePath + "/exo_cache/")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }

        val maxCacheMB = 600L
        // The evictor removes least recently used entries once the cache passes 600 * 1024 * 1024
        // = 629,145,600 bytes.
        cache = SimpleCache(cacheDir, LeastRecentlyUsedCacheEvictor(maxCacheMB * 1024 * 1024))
    }
}
