package cn.callalin.android.voyager.lib.util

import java.security.MessageDigest

/**
 * MD5 摘要，32 位小写十六进制
 */
object MD5Utils {

    @JvmStatic
    fun md5(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { String.format("%02x", it.toInt() and 0xFF) }
    }
}
