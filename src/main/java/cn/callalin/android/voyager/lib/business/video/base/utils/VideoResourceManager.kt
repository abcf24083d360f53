/*
 * Loads the editing assets bundled with the app and keeps the usable ones in memory. loadResources
 * reads the filter and transition descriptor arrays from JSON asset files, installs each
 * non-built-in package through NvsStreamingHelper, and records the installed and built-in entries.
 * It then installs the watermark sticker package. The find methods scan those lists linearly and
 * return the first match, and getPasterJson hands the watermark to
 * TimelineUtils.addDefaultSticker. Everything stays empty or null until loadResources runs, and
 * calling it again appends duplicate entries.
 */
package cn.callalin.android.voyager.lib.business.video.base.utils

import android.app.Application
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.IOUtils
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.business.video.base.NvsStreamingHelper
import com.alibaba.fastjson.JSON
import java.io.BufferedReader
import java.io.InputStreamReader

object VideoResourceManager {

    /**
     * Set only when the watermark package installs, and stays null if that install fails.
     */
    private var pasterJson: PasterJson? = null
    /**
     * The context is read when the object is first touched, so CallalinConfig must be set up before
     * any use.
     */
    private val context: Application = CallalinConfig.getContext()
    private val filterJsons = mutableListOf<FilterJson>()
    private val transitionJsons = mutableListOf<TransitionJson>()
    private val pasterJsons = mutableListOf<PasterJson>()

    @JvmStatic
    fun loadResources() {
        loadFilterPackages()
        loadTransitionPackages()
        loadWaterPaster()
    }

    @JvmStatic
    private fun loadFilterPackages() {
        // The whole file is read into one string, with lines joined without separators, then
        // parsed as a FastJSON array. A read error is logged and parsing goes on with whatever was
        // read; an empty string or an empty array stops here.
        val inputStream = context.assets.open("nvsvideo/filter/filter.json") ?: return
        var reader: BufferedReader? = null
        val result = StringBuilder()
        try {
            reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
            var line: String? = reader.readLine()
            while (line != null) {
                result.append(line)
                line = reader.readLine()
            }
            reader.close()
        } catch (e: Exception) {
            LogUtils.logThrowable("VideoResourceManger", "installFilterPackage", e)
        } finally {
            IOUtils.closeQuietly(reader)
            IOUtils.closeQuietly(inputStream)
        }

        if (StringUtils.isEmpty(result.toString())) {
            return
        }
        val array = JSON.parseArray(result.toString(), FilterJson::class.java)
        if (CollectionUtils.isEmpty(array)) {
            return
        }

        // The three builders are reused and cleared on each pass. The install call fills
        // assetPackageId, which is copied into the entry only on success, so failed packages never
        // reach filterJsons. Package files are looked up as packageId plus .videofx and .lic under
        // the filter asset folder.
        val assetPackageId = StringBuilder()
        val fxPath = StringBuilder()
        val licPath = StringBuilder()
        for (i in array.indices) {
            val json = array[i]
            if (!json.isBuiltin) {
                assetPackageId.setLength(0)
                fxPath.setLength(0)
                licPath.setLength(0)

                fxPath.append("assets:/nvsvideo/filter/")
                        .append(json.packageId)
                        .append(".videofx")
                licPath.append("assets:/nvsvideo/filter/")
                        .append(json.packageId)
                        .append(".lic")
                val result1 = NvsStreamingHelper.installPackage(fxPath.toString(), licPath.toString(), assetPackageId)
                if (result1) {
                    json.assetPackageId = assetPackageId.toString()
                    filterJsons.add(json)
                }
            } else {
                // Built-in entries need no install, but they are kept only when builtinName is
                // set.
                if (StringUtils.isNotEmpty(json.builtinName)) {
                    filterJsons.add(json)
                }
            }
        }
    }

    @JvmStatic
    private fun loadTransitionPackages() {
        val inputStream = context.assets.open("nvsvideo/transition/transition.json") ?: return
        var reader: BufferedReader? = null
        val result = StringBuilder()
        try {
            reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
            var line: String? = reader.readLine()
            while (line != null) {
                result.append(line)
                line = reader.readLine()
            }
            reader.close()
        } catch (e: Exception) {
            LogUtils.logThrowable("VideoResourceManger", "installTransitionPackage", e)
        } finally {
            IOUtils.closeQuietly(reader)
            IOUtils.closeQuietly(inputStream)
        }

        if (StringUtils.isEmpty(result.toString())) {
            return
        }
        val array = JSON.parseArray(result.toString(), TransitionJson::class.java)
        if (CollectionUtils.isEmpty(array)) {
            return
        }

        // Works the same way as the filter loop, but with .videotransition files and
        // installPackageForced as the install call.
        val assetPackageId = StringBuilder()
        val fxPath = StringBuilder()
        val licPath = StringBuilder()
        for (i in array.indices) {
            val json = array[i]
            if (!json.isBuiltin) {
                assetPackageId.setLength(0)
                fxPath.setLength(0)
                licPath.setLength(0)

                fxPath.append("assets:/nvsvideo/transition/")
                        .append(json.packageId)
                        .append(".videotransition")
                licPath.append("assets:/nvsvideo/transition/")
                        .append(json.packageId)
                        .append(".lic")
                val result1 = NvsStreamingHelper.installPackageForced(fxPath.toString(), licPath.toString(), assetPackageId)
                if (result1) {
                    json.assetPackageId = assetPackageId.toString()
                    transitionJsons.add(json)
                }
            } else {
                if (StringUtils.isNotEmpty(json.builtinName)) {
                    transitionJsons.add(json)
                }
            }
        }
    }

    @JvmStatic
    private fun loadWaterPaster() {
        val assetPackageId = StringBuilder()
        // The package and licence paths are fixed. A failed install leaves pasterJson null, so no
        // watermark is added later. The PasterJson built here carries only the installed id, with
        // isBuiltin set to false.
        val fxPath = "assets:/nvsvideo/water/F4B60694-1B4A-4AF2-9FBB-12BAD16EC770.animatedsticker"
        val licPath = "assets:/nvsvideo/water/F4B60694-1B4A-4AF2-9FBB-12BAD16EC770.lic"
        val result = NvsStreamingHelper.installPackageStrict(fxPath, licPath, assetPackageId)
        if (result) {
            val json = PasterJson()
            json.isBuiltin = false
            json.assetPackageId =  assetPackageId.toString()
            pasterJson = json
        }
    }

    /**
     * A null or empty id returns null without scanning. Otherwise the first entry whose packageId
     * equals the argument wins, so a duplicate loaded by a second loadResources call is never
     * reached.
     */
    @JvmStatic
    fun findFilterByPackageId(packageId: String?): FilterJson? {
        if (StringUtils.isEmpty(packageId)) {
            return null
        }

        for (filterJson in filterJsons) {
            if (filterJson.packageId == packageId) {
                return filterJson
            }
        }
        return null
    }

    /**
     * Applies the same empty-input rule and first-match scan to transitionJsons.
     */
    @JvmStatic
    fun findTransitionByPackageId(packageId: String?): TransitionJson? {
        if (StringUtils.isEmpty(packageId)) {
            return null
        }

        for (transitionJson in transitionJsons) {
            if (transitionJson.packageId == packageId) {
                return transitionJson
            }
        }
        return null
    }

    /**
     * Matches on the name field instead of packageId. A null or empty name returns null.
     */
    @JvmStatic
    fun findTransitionByName(name: String?): TransitionJson? {
        if (StringUtils.isEmpty(name)) {
            return null
        }

        for (transitionJson in transitionJsons) {
            if (transitionJson.name == name) {
                return transitionJson
            }
        }
        return null
    }

    @JvmStatic
    fun getPasterJson(): PasterJson? {
        return pasterJson
    }
}
