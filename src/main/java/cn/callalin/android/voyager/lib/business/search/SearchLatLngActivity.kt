/*
 * Shows the default search fragment alone, with no input, result or history fragments, and acts as
 * its SearchActionListener. Only a POI selection returns data, under key_search_result with
 * RESULT_OK. Starting a search finishes without a result. The keyword, submit, clear and place
 * callbacks do nothing.
 */
package cn.callalin.android.voyager.lib.business.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.BaseActivity
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel
import cn.callalin.android.voyager.lib.business.search.fragment.SearchFragmentsKt.createDefaultFragment
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress
import cn.callalin.android.voyager.lib.util.ToastUtils

class SearchLatLngActivity: BaseActivity(), SearchActionListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vyg__fragment_container_activity)

        // If creating or committing the fragment throws, the exception message is toasted and the
        // activity closes.
        try {
            createDefaultFragment().also { fragment ->
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit()
            }
        } catch (ex: Exception) {
            ToastUtils.showToast(ex.message)
            finish()
        }
    }

    override fun onKeywordChanged(kw: String) {}

    override fun onSearchSubmit(kw: String) {}

    override fun onClear() {}

    override fun onPoiSelected(poi: PoiAddress, updateExtra: Boolean) {
        val data = Intent()
        data.putExtra("key_search_result", poi)

        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * A picked place is ignored here: no result is set and the screen stays open.
     */
    override fun onPlaceSelected(place: PlaceModel, updateExtra: Boolean) {

    }

    /**
     * This finishes without setting a result, so the caller receives the default result code.
     */
    override fun onSearchStart() {
        finish()
    }

    override fun getStatName(): String {
        return "经纬度搜索页面"
    }
}
