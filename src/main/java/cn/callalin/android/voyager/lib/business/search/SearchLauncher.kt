/*
 * Opens the search screens and hands a chosen result back to the caller. launchSearch and
 * launchSearchForResult start SearchActivity for a result and route the returned object to a
 * SearchCallback by its type. launchLatLngSearch does the same with SearchLatLngActivity, while
 * startSearch only navigates and collects nothing. Results come back in the "key_search_result"
 * serializable extra and are accepted only for request code 10001 with RESULT_OK.
 */
package cn.callalin.android.voyager.lib.business.search

import android.app.Activity
import android.content.Intent
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.result.ActivityResultCallback
import cn.callalin.android.core.result.ActivityResultHelper
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress
import cn.callalin.android.voyager.lib.framework.route.Navigator
import java.io.Serializable

object SearchLauncher {
   /**
    * Both hooks default to no-ops, so a caller overrides only the kind of result it expects.
    */
   abstract class SearchCallback {
      open fun onPoiSelected(poi: PoiAddress) {}
      open fun onPlaceSelected(place: PlaceModel) {}
   }

   @JvmStatic
   fun startSearch(keyword: String? = null, index: Int = 0) {
       // Uses mode 1 with the keyword and a fixed title. "key_index" is added after createIntent
       // builds the intent.
       val intent: Intent = SearchActivity.createIntent(1, keyword, "名称搜索")
       intent.putExtra("key_index", index)
       Navigator.startIntent(intent)
   }

   @JvmStatic
   fun launchSearch(activity: Activity, listener: SearchCallback) {
      // Passes no bubble, keeps the default null title and searches in POI mode.
      launchSearchForResult(activity, null, listener)
   }

   @JvmStatic
   fun launchSearchForResult(activity: Activity, bubble: String?, listener: SearchCallback,
       title: String? = null, isPoi: Boolean = true) {
      val intent: Intent = SearchActivity.createIntent(0, bubble, title, isPoi)
      ActivityResultHelper.from(activity).startActivityForResult(intent, 10001, ActivityResultCallback { requestCode, resultCode, data ->
         if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
             if (data != null) {
                val result: Serializable? = data.getSerializableExtra("key_search_result")
                if (result is PoiAddress) {
                   listener.onPoiSelected(result)
                } else if (result is PlaceModel) {
                   listener.onPlaceSelected(result)
                }
             }
         }
      })
   }

   @JvmStatic
   fun launchLatLngSearch(listener: SearchCallback) {
      // Does nothing, not even calling the listener, when no activity is current.
      val activity = CallalinConfig.getCurrentActivity()
      if (activity != null) {
         val intent = Intent(activity, SearchLatLngActivity::class.java)
         ActivityResultHelper.from(activity).startActivityForResult(intent, 10001,
             ActivityResultCallback { requestCode, resultCode, data ->
                 if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
                     if (data != null) {
                         val result = data.getSerializableExtra("key_search_result")
                         // Only PoiAddress results reach the listener; onPlaceSelected is never
                         // called from this screen.
                         if (result is PoiAddress) {
                             listener.onPoiSelected(result)
                         }
                     }
                 }
             }
         )
      }
   }
}
