/*
 * Maps a weather id to a file URL under the app's weather asset folder, listing that folder once
 * and caching the names by position.
 */
package cn.callalin.android.voyager.lib.framework.route

import cn.callalin.android.core.config.CallalinConfig

object WeatherImageHelper {

    /**
     * 获取天气对应的图片地址
     */
    @JvmStatic
    fun getWeatherImageUrl(weatherId: Int): String? {
        if (weatherPaths.isEmpty()) {
            val manager = CallalinConfig.getContext().assets
            manager.list("weather").forEachIndexed { index, path ->
                weatherPaths[index] = path
            }
        }
        // Ids are 1-based, so id 1 picks the first listed name; out-of-range ids return an empty
        // string, not null.
        return if (weatherId in 1..weatherPaths.size) {
            "file:///android_asset/weather/${weatherPaths[weatherId - 1]}"
        } else ""
    }

    private val weatherPaths = mutableMapOf<Int, String>()

}
