/*
 * Keeps the most recent ten picked places for search history as a JSON list in preferences, newest
 * first. Each entry is a PoiHistoryData that holds a PoiAddress, a PlaceModel, or both. addPoi and
 * addPlaceModel filter their input and pass it to saveHistory. saveHistory loads the list through
 * loadHistory, drops one matching entry, puts the new one first and writes the list back.
 * loadHistory also carries entries from the older key, which stored bare PoiAddress records, into
 * the new format.
 */
package cn.callalin.android.voyager.lib.business.search.presenter

import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress
import cn.callalin.android.voyager.lib.util.PrefsUtils
import com.alibaba.fastjson.JSON
import java.io.Serializable

object SearchPoiHistoryPresenter {

    @JvmStatic
    fun loadHistory(): MutableList<PoiHistoryData>? {
        try {
            val list = ArrayList<PoiHistoryData>()
            // 读取新数据结构
            val parseArray = JSON.parseArray<PoiHistoryData>(PrefsUtils.getString("key_search_history_new", ""), PoiHistoryData::class.java)
            if (parseArray != null) {
                parseArray.forEach { list.add(it) }
            }
            // Entries stored under the old key are added after the new-format ones. The list is
            // then saved under the new key and the old key emptied, so they move over only once.
            if (PrefsUtils.hasKey("key_search_history")) {
                // 读取老版本数据结构
                val oldString = PrefsUtils.getString("key_search_history", "")
                if (StringUtils.isNotEmpty(oldString)) {
                    // 读取历史记录
                    val history = JSON.parseArray(oldString, PoiAddress::class.java)
                    if (history != null) {
                        for (address in history) {
                            list.add(PoiHistoryData(address, null))
                        }
                    }
                    PrefsUtils.putString("key_search_history_new", JSON.toJSONString(list))
                    // 删除旧版本数据结构
                    PrefsUtils.putString("key_search_history", "")
                }
            }
            return list
        } catch (t: Throwable) {
            LogUtils.error("SearchPoiHistoryPresenter", "parse()", t)
        }

        return null
    }

    @JvmStatic
    fun addPlaceModel(placeModel: PlaceModel?): Boolean {
        // A place is stored only with a non-empty title and a geoPoint, the two things
        // isSameHistory compares.
        if (placeModel != null && !StringUtils.isEmpty(placeModel.title) && placeModel.geoPoint != null) {
            return saveHistory(PoiHistoryData(null, placeModel))
        }
        return false
    }

    @JvmStatic
    fun addPoi(poiAddress: PoiAddress?): Boolean {
        // Addresses with an empty name, or whose name equals the fixed text on this line, are not
        // stored.
        if (poiAddress != null && !StringUtils.isEmpty(poiAddress.name) && poiAddress.name != "未知位置") {
            return saveHistory(PoiHistoryData(poiAddress, null))
        }
        return false
    }

    @JvmStatic
    private fun saveHistory(newData: PoiHistoryData): Boolean {
        var result = false
        if (newData.poi == null && newData.placeModel == null) {
            return result
        }
        // When loading fails, history starts empty, and the write below replaces whatever was
        // stored under the new key.
        val historyList: MutableList<PoiHistoryData> = loadHistory() ?: mutableListOf<PoiHistoryData>()

        if (historyList.size > 0) {
            for (i in historyList) {
                if (isSameHistory(i, newData)) {
                    // The loop breaks right after removing, so the iterator is never advanced over
                    // the changed list. At most one earlier copy is removed.
                    historyList.remove(i)
                    break
                }
            }
        }
        historyList.add(0, newData)
        // With ten stored entries, adding one gives eleven, and only the first ten are written.
        // The oldest entry drops off.
        val size = Math.min(10, historyList.size)
        try {
            PrefsUtils.putString("key_search_history_new", JSON.toJSONString(historyList.subList(0, size)))
            result = true
        } catch (t: Throwable) {
        }
        return result
    }

    @JvmStatic
    fun clearHistory() {
        // Clearing writes empty text instead of deleting the keys. loadHistory then finds no
        // entries, and the old-key migration skips the empty value.
        if (PrefsUtils.hasKey("key_search_history")) {
            PrefsUtils.putString("key_search_history", "")
        }
        if (PrefsUtils.hasKey("key_search_history_new")) {
            PrefsUtils.putString("key_search_history_new", "")
        }
    }

    @JvmStatic
    private fun isSameHistory(oldData: PoiHistoryData?, newData: PoiHistoryData?): Boolean {
        var result = false
        if (oldData != null && newData != null) {
            when {
                oldData.poi != null && newData.poi != null -> result = isSameAddress(oldData.poi, newData.poi)
                oldData.placeModel != null && newData.placeModel != null -> result = StringUtils.isNotEmpty(oldData.placeModel?.title) && oldData.placeModel?.title == newData.placeModel?.title && isSameAddress(oldData.placeModel?.geoPoint, newData.placeModel?.geoPoint)
            }
        }
        return result
    }

    @JvmStatic
    private fun isSameAddress(oldPoi: PoiAddress?, newPoi: PoiAddress?): Boolean {
        return oldPoi != null && newPoi != null && oldPoi.lat == newPoi.lat && oldPoi.lng == newPoi.lng && oldPoi.name == newPoi.name
    }

    /**
     * 搜索历史数据
     */
    class PoiHistoryData : Serializable {

        var poi: PoiAddress? = null // 兼容以前数据

        var placeModel: PlaceModel? = null

        /**
         * The empty constructor lets JSON parsing create entries before it sets poi and
         * placeModel.
         */
        constructor()

        constructor(poi: PoiAddress?, placeModel: PlaceModel?) : this() {
            this.poi = poi
            this.placeModel = placeModel
        }
    }
}
