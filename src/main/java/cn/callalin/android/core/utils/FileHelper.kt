package cn.callalin.android.core.utils

import java.io.File

/**
 * 文件操作
 */
object FileHelper {

    /**
     * Deletes the file at path, or a folder with everything in it; true when nothing is left.
     */
    @JvmStatic
    fun deleteFile(path: String?): Boolean {
        if (path == null) return false
        val file = File(path)
        return !file.exists() || file.deleteRecursively()
    }
}
