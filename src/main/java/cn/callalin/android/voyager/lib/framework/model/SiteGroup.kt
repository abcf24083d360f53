/*
 * Serializable grouping of SiteItem entries with stored site and city counts. allSites flattens
 * the items' sites into one new list on each read, and it never recomputes siteCount or cityCount.
 */
package cn.callalin.android.voyager.lib.framework.model

import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel
import java.io.Serializable

class SiteGroup : Serializable {
    var itemList: MutableList<SiteItem>? = null
    var siteCount: Int = 0
    var cityCount: Int = 0

    /**
     * Returns null when itemList is null, otherwise the sites in item order. Items whose sites
     * fail isNotEmpty are skipped, so two items with 2 and 0 sites give 2 entries.
     */
    val allSites: List<PlaceModel>? get() {
        if (itemList == null) {
            return null
        }
        val sites = ArrayList<PlaceModel>()
        for (it in itemList!!) {
            if (CollectionUtils.isNotEmpty(it.sites)) {
                sites.addAll(it.sites!!)
            }
        }
        return sites
    }
}
