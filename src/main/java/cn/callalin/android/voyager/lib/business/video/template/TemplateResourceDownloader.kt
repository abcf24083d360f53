/*
 * Downloads the remote files that a template refers to: each audio segment's resource URI, and
 * each paster's resourceUri and resourceLic. RouteMediaHelper maps each URL to a local file, and
 * the file is fetched only when it does not exist yet. Exceptions from the downloader reach the
 * caller.
 */
package cn.callalin.android.voyager.lib.business.video.template

import android.webkit.URLUtil

import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.voyager.lib.business.route.RouteMediaHelper
import cn.callalin.android.voyager.lib.framework.task.core.FileDownloader
import cn.callalin.android.voyager.lib.framework.task.core.StringPair

object TemplateResourceDownloader {

    /**
     * Downloads run one after another, audio before pasters, and the first exception stops the
     * remaining ones.
     */
    @JvmStatic
    @Throws(Exception::class)
    fun downloadAll(template: Template?) {
        // A null template, a missing track or a null segments list is skipped without error.
        val audioTrack = template?.audio
        if (audioTrack != null) {
            val segments = audioTrack.segments
            if (segments != null) {
                for (segment in segments) {
                    downloadResource(segment.resourceUri)
                }
            }
        }
        val pasterTrack = template?.paster
        if (pasterTrack != null) {
            val segments = pasterTrack.segments
            if (segments != null) {
                for (segment in segments) {
                    val paster = segment.paster
                    if (paster != null) {
                        downloadResource(paster.resourceUri)
                        downloadResource(paster.resourceLic)
                    }
                }
            }
        }
    }

    @JvmStatic
    @Throws(Exception::class)
    private fun downloadResource(url: String?) {
        // Null and non-network URLs are skipped, so the url!! below is only reached with a network
        // URL.
        if (URLUtil.isNetworkUrl(url) == false) return
        val file = RouteMediaHelper.getLocalFile(url!!)
        // A file that already exists is left as is, so repeated calls fetch only what is missing.
        if (file?.exists() == true) {
            LogUtils.debug("TemplateDownloader", "素材已存在，不需要下载")
        } else {
            // The pair joins the source URL with the target local path for FileDownloader.
            val stringPair = StringPair(url, file!!.absolutePath)
            FileDownloader(stringPair).download()
        }
    }
}
