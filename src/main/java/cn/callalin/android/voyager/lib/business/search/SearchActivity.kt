/*
 * Hosts a search screen built from up to four fragments: a SearchInputFragment in the head
 * container, an extra history fragment, a result fragment added on the first keyword, and a
 * LatLngSearchFragment added when input is cleared. The input fragment reports through
 * SearchActionListener, and searchType picks either the list and POI-history pair or the tab and
 * route-history pair. Picking a POI or place returns it under key_search_result with RESULT_OK and
 * finishes. Back first removes the result and root fragments before leaving.
 */
package cn.callalin.android.voyager.lib.business.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.EditText
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.BaseActivity
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel
import cn.callalin.android.voyager.lib.business.search.fragment.LatLngSearchFragment
import cn.callalin.android.voyager.lib.business.search.fragment.SearchRouteHistoryFragment
import cn.callalin.android.voyager.lib.business.search.fragment.SearchInputFragment
import cn.callalin.android.voyager.lib.business.search.fragment.SearchHistoryFragment
import cn.callalin.android.voyager.lib.business.search.fragment.SearchResultListFragment
import cn.callalin.android.voyager.lib.business.search.fragment.SearchTabFragment
import cn.callalin.android.voyager.lib.business.search.fragment.SearchFragmentsKt.createDefaultFragment
import cn.callalin.android.voyager.lib.business.search.fragment.SearchFragmentArgsKt.newSearchFragment
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress
import cn.callalin.android.voyager.lib.util.InputMethodUtils

class SearchActivity : BaseActivity(), SearchActionListener {

    private var searchFragment: SearchInputFragment? = null
    private var extraFragment: Fragment? = null
    /**
     * This is null until the first keyword and again after clearFragments. Whether it is null
     * decides if onKeywordChanged creates a fragment or updates the existing one.
     */
    private var resultFragment: Fragment? = null
    /**
     * onClear adds this only while it is null, so repeated clears add it once; clearFragments
     * removes it.
     */
    private var rootFragment: LatLngSearchFragment? = null
    private var searchType = 0
    /**
     * This comes from key_index. createIntent never writes that extra, so intents built there give
     * 0.
     */
    private var resultIndex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.vyg__search_activity)

        var keyword: String? = null
        var hint: String? = null
        var person = true
        intent?.let {
            keyword = it.getCharSequenceExtra("key_keyword")?.toString()
            hint = it.getCharSequenceExtra("key_search_hint")?.toString()
            // person defaults to true when the extra is missing, but createIntent always writes it
            // and defaults to false.
            person = it.getBooleanExtra("key_search_current_location", true)
            searchType = it.getIntExtra("key_search_type", 0)
            resultIndex = it.getIntExtra("key_index", 0)
        }

        // searchType 0 selects the list result and POI extra fragments; any other value selects
        // the tab result and SearchRouteHistoryFragment.
        searchFragment = newSearchFragment(keyword, searchType == 0, hint)
        // The person flag becomes forCar for SearchHistoryFragment; SearchRouteHistoryFragment
        // does not receive it.
        extraFragment = createExtraFragment(person)
        // commitNow attaches both fragments before onCreate returns, and the state-loss variant
        // skips the saved-state check.
        supportFragmentManager.beginTransaction()
            .replace(R.id.headContainer, searchFragment!!)
            .commitNowAllowingStateLoss()

        supportFragmentManager.beginTransaction()
            .replace(R.id.extraContainer, extraFragment!!)
            .commitNowAllowingStateLoss()
    }

    private fun hideKeyboard() {
        findViewById<EditText>(R.id.searchEt)?.let {
            InputMethodUtils.hideSoftInput(it)
        }
    }

    override fun onKeywordChanged(kw: String) {
        // The first keyword creates the result fragment with keyword and index. Later keywords go
        // to the existing fragment, and only if it is a KeywordCallback.
        if (resultFragment == null) {
            val args = Bundle()
            args.putString("key_keyword", kw)
            args.putInt("key_index", resultIndex)

            createResultFragment(args).also { fragment ->
                resultFragment = fragment
                supportFragmentManager.beginTransaction()
                    .add(R.id.resultContainer, fragment)
                    .commitAllowingStateLoss()
            }
        } else {
            resultFragment?.let {
                if (it is KeywordCallback) {
                    it.onKeyword(kw)
                }
            }
        }

        // Only a SearchRouteHistoryFragment runs its own search, and the keyboard is hidden only in that
        // case.
        extraFragment?.let {
            if (it is SearchRouteHistoryFragment) {
                it.performSearch(kw)
                hideKeyboard()
            }
        }
    }

    override fun onSearchSubmit(kw: String) {
        searchFragment?.setKeywordText(kw)
    }

    override fun onClear() {
        hideKeyboard()

        if (rootFragment == null) {
            createDefaultFragment().also { fragment ->
                rootFragment = fragment
                supportFragmentManager.beginTransaction()
                    .add(R.id.rootContainer, fragment)
                    .commitAllowingStateLoss()
            }
        }
    }

    override fun onSearchStart() {
        clearFragments()
    }

    override fun onPoiSelected(poi: PoiAddress, updateExtra: Boolean) {
        // Plain let without ?. still works: the is-check is false for a null extraFragment, so
        // nothing is called.
        extraFragment.let {
            if (updateExtra && it is SearchHistoryFragment) {
                it.onPoiPicked(poi)
            }
        }
        hideKeyboard()

        // The POI is put in the result intent, so PoiAddress must be Parcelable or Serializable
        // for putExtra to accept it.
        val data = Intent()
        data.putExtra("key_search_result", poi)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onPlaceSelected(place: PlaceModel, updateExtra: Boolean) {
        extraFragment.let {
            if (updateExtra && it is SearchHistoryFragment) {
                it.onPlacePicked(place)
            }
        }

        hideKeyboard()

        val data = Intent()
        data.putExtra("key_search_result", place)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private fun createResultFragment(fragmentArgs: Bundle): Fragment {
        return when (searchType) {
            0 -> {
                SearchResultListFragment()
            }
            else -> {
                SearchTabFragment()
            }
        }.apply {
            arguments = fragmentArgs
        }
    }

    private fun createExtraFragment(forCar: Boolean): Fragment {
        return when (searchType) {
            0 -> {
                SearchHistoryFragment.newInstance(forCar)
            }
            else -> {
                SearchRouteHistoryFragment()
            }
        }
    }

    private fun clearFragments() {
        // The result fragment is removed with an ordinary commit, but the root fragment is removed
        // at once with commitNow.
        searchFragment?.clearInput()
        resultFragment?.let {
            supportFragmentManager.beginTransaction()
                .remove(it)
                .commitAllowingStateLoss()
            // With the field nulled, the next keyword builds a fresh result fragment with new
            // arguments instead of updating a removed one.
            resultFragment = null
        }
        rootFragment?.let {
            supportFragmentManager.beginTransaction()
                .remove(it)
                .commitNowAllowingStateLoss()
            rootFragment = null
        }
    }

    override fun onBackPressed() {
        // Back first collapses any result or root fragment and stays on screen. It leaves the
        // activity only when neither is shown.
        if (resultFragment != null || rootFragment != null) {
            clearFragments()
        } else {
            super.onBackPressed()
        }
    }

    override fun getStatName(): String {
        return "搜索"
    }

    companion object {
        /**
         * The keyword extra is written only when non-null, so onCreate then reads a null keyword.
         * hint is always written, even when null.
         */
        fun createIntent(searchType: Int, keyword: String?, hint: String? = null, currentLocation: Boolean = false): Intent {
            val intent = Intent(CallalinConfig.getCurrentActivity(), SearchActivity::class.java)
                .also {
                    it.putExtra("key_search_type", searchType)
                    it.putExtra("key_search_hint", hint)
                    it.putExtra("key_search_current_location", currentLocation)
                    keyword?.let { kw ->
                        it.putExtra("key_keyword", kw)
                    }
                }
            return intent
        }
    }

}
