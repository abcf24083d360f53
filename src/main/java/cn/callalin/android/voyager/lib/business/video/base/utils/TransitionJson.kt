/*
 * Serializable transition description, equal by isBuiltin and assetPackageId alone, with hashCode
 * built from the same pair.
 */
package cn.callalin.android.voyager.lib.business.video.base.utils

import java.io.Serializable
import java.util.Objects

class TransitionJson : Serializable {
    var isBuiltin: Boolean = false
    var name: String? = ""
    var builtinName: String? = ""
    var packageId: String? = ""
    var filePath: String? = ""
    var assetPackageId: String? = null

    /**
     * 判断相等标准为是否是内置以及assetPackageId是否相等
     */
    override fun equals(other: Any?): Boolean {
        // packageId is ignored, unlike assetPackageId. Two transitions with the same isBuiltin and
        // a null assetPackageId are equal.
        return if (other is TransitionJson) {
            return this.isBuiltin == other.isBuiltin && this.assetPackageId == other.assetPackageId
        } else {
            false
        }
    }

    /**
     * 是否内置以及assetPackageId的hashCode
     */
    override fun hashCode(): Int {
        return Objects.hash(this.isBuiltin, this.assetPackageId)
    }
}
