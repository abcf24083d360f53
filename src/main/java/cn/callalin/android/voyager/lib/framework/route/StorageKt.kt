/*
 * Reads total and free byte counts through StatFs, for shared external storage when it is mounted
 * and for the data partition otherwise.
 */
package cn.callalin.android.voyager.lib.framework.route

import android.os.Environment
import android.os.StatFs

/**
 * The range is used as a pair: start holds total bytes and endInclusive holds available bytes, so
 * it is not meant for iteration or membership tests.
 */
fun getStorageInfo(): LongRange {
    return if (isExternalMounted()) {
        LongRange(getExternalTotalBytes(), getExternalAvailableBytes())
    } else {
        LongRange(getDataTotalBytes(), getDataAvailableBytes())
    }
}

fun getDataTotalBytes(): Long {
    val stat = StatFs(Environment.getDataDirectory().path)
    return stat.totalBytes
}

fun getDataAvailableBytes(): Long {
    val stat = StatFs(Environment.getDataDirectory().path)
    return stat.availableBytes
}

fun getExternalTotalBytes(): Long {
    if (isExternalMounted()) {
        val stat = StatFs(Environment.getExternalStorageDirectory().path)
        return stat.totalBytes
    }
    // Unmounted storage reports -1 for total here but 0 for available below.
    return -1
}

fun getExternalAvailableBytes(): Long {
    if (isExternalMounted()) {
        val stat = StatFs(Environment.getExternalStorageDirectory().path)
        return stat.availableBytes
    } else {
        return 0
    }
}

fun isExternalMounted(): Boolean {
    return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
}
