/*
 * Opens the route-picking screen for a place and, once a route is picked, links it to the place
 * through PlaceDetailApi and tells registered listeners. openChooseRoute starts the container
 * activity with ChooseRouteFragment and hands the result to a ChooseRouteCallback that carries the
 * model and list position. The callback makes the network call on a background task and posts the
 * listener loop to the main thread only on success. Listeners stay in a process-wide list until
 * removeCallback is called.
 */
package cn.callalin.android.voyager.lib.business.place.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.result.ActivityResultCallback
import cn.callalin.android.core.result.ActivityResultHelper
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.MainThreadUtils
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.business.chooseroute.ChooseRouteFragment
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.util.ToastUtils
import com.amap.api.maps.model.LatLng

object ChooseRouteManager {

    /**
     * Holds strong references. Each registered listener receives every successful result,
     * whichever screen started the pick.
     */
    private val callbacks = mutableListOf<PlaceDetailRouteListener>()

    fun addCallback(callback: PlaceDetailRouteListener) {
        callbacks.add(callback)
    }

    fun removeCallback(callback: PlaceDetailRouteListener) {
        callbacks.remove(callback)
    }

    fun openChooseRoute(activity: Activity, position: Int, placeDetailModel: PlaceDetailModel) {
        val pageParam = FragmentContainerActivity.PageParam()
        pageParam.fragmentClass(ChooseRouteFragment::class.java.name)
        val bundle = Bundle()

        // 关联路线
        bundle.putSerializable("KEY_CHOOSE_ROUTE_TYPE", 3)
        // poi must be non-null; otherwise the !! throws before the activity starts.
        bundle.putParcelable("KEY_CHOOSE_ROUTE_PLACE_LAT_LNG", LatLng(placeDetailModel.poi!!.lat, placeDetailModel.poi!!.lng))
        pageParam.extras(bundle)

        val intent = FragmentContainerActivity.createIntent(activity, pageParam)
        // The request code is fixed at 1000, and position is passed unchanged to onRouteSelected.
        ActivityResultHelper.from(activity).startActivityForResult(intent, 1000, ChooseRouteCallback(placeDetailModel, position))
    }

    private class ChooseRouteCallback(private val placeDetailModel: PlaceDetailModel,
                                      private val position: Int) : ActivityResultCallback {

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
            // 选择线路
            if (resultCode == Activity.RESULT_OK && data.getSerializableExtra("key.chooseRoute") != null) {
                val route = data.getSerializableExtra("key.chooseRoute") as VygRoute?
                if (route == null) {
                    ToastUtils.showToast("未选择路线")
                    return
                }
                CallalinConfig.executeTask(Runnable {
                    // Runs off the main thread. An ApiException shows its message and ends the
                    // task with no further toast; any other exception counts as failure.
                    val addSuccess = try {
                        PlaceDetailApi().addRouteToSite(placeDetailModel.siteId, route.rid)
                    } catch (e: Exception) {
                        if (e is ApiException) {
                            ToastUtils.showToast(e.message)
                            return@Runnable
                        }
                        false
                    }
                    if (addSuccess) {
                        // Listeners are notified on the main thread, in registration order.
                        MainThreadUtils.post(Runnable {
                            for (callback in callbacks) {
                                callback.onRouteSelected(position, route)
                            }
                        })
                    } else {
                        ToastUtils.showToast("添加关联路线失败")
                    }
                })
            }
        }
    }
}
