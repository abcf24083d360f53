/*
 * Keeps one process-wide NvsStreamingContext and wraps asset-package installation through its
 * asset package manager. getStreamingContext first runs ensureInitialized, which initialises the
 * SDK with the app context and a bundled license asset only when no instance is cached yet. All
 * install helpers go through installPackageWithMode, each with a fixed mode value.
 */
package cn.callalin.android.voyager.lib.business.video.base

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.LogUtils
import com.meicam.sdk.NvsStreamingContext

object NvsStreamingHelper {
    private var streamingContext: NvsStreamingContext? = null

    /**
     * Picks up an instance if the SDK was already initialised elsewhere; otherwise the field may
     * stay null.
     */
    init {
        streamingContext = NvsStreamingContext.getInstance()
    }

    @JvmStatic
    fun getStreamingContext(): NvsStreamingContext {
        ensureInitialized()
        // Throws if initialisation still produced no instance.
        return streamingContext!!
    }

    @JvmStatic
    fun ensureInitialized() {
        if (streamingContext == null) {
            NvsStreamingContext.init(CallalinConfig.getContext(), "assets:/nvsvideo/868-49-ae3a3900ffb93921d23e9122c9dbc74c.lic", 0)
            streamingContext = NvsStreamingContext.getInstance()
        }
    }

    @JvmStatic
    fun installPackageWithMode(mode: Int, filePath: String, licenseFilePath: String?,
                               packageId: java.lang.StringBuilder): Boolean {
        var ret = true
        // The caller's StringBuilder is passed straight to the SDK as packageId. The returned code
        // is logged at error level even when it is 0.
        val error = getStreamingContext().assetPackageManager.installAssetPackage(filePath, licenseFilePath, mode, true, packageId)
        LogUtils.error("NvsStreamingContextUtils", "installPackage error = $error")
        // Codes 0 and 2 both count as success. On 2, the same arguments go to upgradeAssetPackage,
        // and its result is ignored.
        if (error != 0 && error != 2) {
            LogUtils.error("NvsStreamingContextUtils", "installPackage Failed, filePath=$filePath \n licenseFilePath=$licenseFilePath")
            ret = false
        } else if (error == 2) {
            getStreamingContext().assetPackageManager.upgradeAssetPackage(filePath, licenseFilePath, mode, true, packageId)
        }
        return ret
    }

    @JvmStatic
    fun installPackage(filePath: String, licenseFilePath: String?, packageId: java.lang.StringBuilder): Boolean {
        // Passes mode 0. The two variants below differ only in passing 1 and 3.
        return installPackageWithMode(0, filePath, licenseFilePath, packageId)
    }

    @JvmStatic
    fun installPackageForced(filePath: String, licenseFilePath: String?, packageId: java.lang.StringBuilder): Boolean {
        return installPackageWithMode(1, filePath, licenseFilePath, packageId)
    }

    @JvmStatic
    fun installPackageStrict(filePath: String, licenseFilePath: String?, packageId: java.lang.StringBuilder): Boolean {
        return installPackageWithMode(3, filePath, licenseFilePath, packageId)
    }
}
