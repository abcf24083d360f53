package cn.callalin.android.voyager.lib.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 时间格式化
 */
object TimeUtils {

    /**
     * time is in seconds, as route times are stored, or in milliseconds; a value below 10^11 is
     * taken as seconds.
     */
    @JvmStatic
    fun getTimeStr(time: Long, pattern: String): String {
        val millis = if (time < 100_000_000_000L) time * 1000 else time
        return SimpleDateFormat(pattern, Locale.CHINA).format(Date(millis))
    }
}
