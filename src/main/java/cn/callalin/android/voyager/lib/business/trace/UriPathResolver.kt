/*
 * Turns a Uri into a file path by trying three UriUtils strategies in order: a direct path lookup,
 * a FileProvider lookup, then copying the content into cache. Each exception is swallowed, so the
 * next step still runs. The result is null or empty when all three fail.
 */
package cn.callalin.android.voyager.lib.business.trace

import android.content.Context
import android.net.Uri
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.util.UriUtils

class UriPathResolver() {

    fun resolvePath(context: Context, uri: Uri): String? {
        var path: String? = null
        try {
            path = UriUtils.getPathFromUri(uri)
        } catch (e: Exception) {
        }
        if (StringUtils.isEmpty(path)) {
            try {
                path = UriUtils.getFilePathFromFileProvider(context, uri)
            } catch (e: Exception) {
            }
        }
        if (StringUtils.isEmpty(path)) {
            try {
                path = UriUtils.copyUriToCache(context, uri)
            } catch (e: Exception) {
            }
        }
        return path
    }
}
