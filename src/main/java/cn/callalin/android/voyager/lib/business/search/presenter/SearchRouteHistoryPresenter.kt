/*
 * Stores the last ten route-search keywords in preferences as a JSON string list, newest first.
 * addKeyword loads the list, moves a repeated keyword to the front instead of storing it twice,
 * and writes it back. loadHistory swallows any Throwable and then returns null.
 */
package cn.callalin.android.voyager.lib.business.search.presenter

import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.util.PrefsUtils
import com.alibaba.fastjson.JSON

/**
 * @desc 路线搜索历史数据存储
 */
object SearchRouteHistoryPresenter {

    @JvmStatic
    fun loadHistory(): MutableList<String>? {
        var history: MutableList<String>? = null
        try {
            // 读取历史记录
            history = JSON.parseArray(PrefsUtils.getString("key_search_route_history", ""), String::class.java)
        } catch (t: Throwable) {
        }

        return history
    }

    @JvmStatic
    fun addKeyword(kw: String?): Boolean {
        var result = false
        // Empty keywords are skipped, and the method returns false without writing.
        if (!StringUtils.isEmpty(kw)) {
            val historyList = loadHistory() ?: mutableListOf()
            if (historyList.size > 0) {
                for (history in historyList) {
                    // 如果相同，则移除
                    if (kw.equals(history)) {
                        historyList.remove(history)
                        break
                    }
                }
            }

            // 添加到第一个位置
            historyList.add(0, kw!!)
            // Caps the list at ten. With ten stored keywords and a new one, the oldest is dropped.
            val size = Math.min(10, historyList.size)
            try {
                PrefsUtils.putString("key_search_route_history", JSON.toJSONString(historyList.subList(0, size)))
                result = true
            } catch (t: Throwable) {
            }

        }
        return result
    }

    @JvmStatic
    fun clearHistory() {
        // Stores empty text instead of removing the key, so loadHistory later finds no keywords.
        PrefsUtils.putString("key_search_route_history", "")
    }
}
