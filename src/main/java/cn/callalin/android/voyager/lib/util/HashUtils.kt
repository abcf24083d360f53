package cn.callalin.android.voyager.lib.util

import java.math.BigInteger
import java.security.MessageDigest

/**
 * 由路径或地址得到的短文件名：MD5 摘要按无符号数写成 36 进制
 */
object HashUtils {

    @JvmStatic
    fun md5ToBase36(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        return BigInteger(1, digest).toString(36)
    }
}
