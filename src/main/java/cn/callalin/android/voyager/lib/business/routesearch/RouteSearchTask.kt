/*
 * Runs a route search off the main thread and reports to a RouteSearchPresenter passed in through
 * WeakRefCallback. doInBackground returns the server list from loadRoutes and, as a side effect,
 * stores the drive route in searchResult. onSuccess then hands both to the presenter. onError
 * forwards the exception to onSearchFailed after the base class has handled it.
 */
package cn.callalin.android.voyager.lib.business.routesearch

import cn.callalin.android.core.api.callback.WeakRefCallback
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.framework.model.VygLocation

class RouteSearchTask(private val startPoint: VygLocation,
                      private val endPoint: VygLocation,
                      presenter: RouteSearchPresenter)  : WeakRefCallback<RouteSearchPresenter, ArrayList<RouteSearchViewModel>>(presenter) {

    /**
     * This is written in loadRoutes and read in deliverRoutes. It stays null when the drive search
     * finds nothing or never runs.
     */
    private var searchResult: RouteSearchViewModel? = null

    override fun onSuccess(routes: ArrayList<RouteSearchViewModel>?) {
        deliverRoutes(routes)
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun doInBackground(): ArrayList<RouteSearchViewModel>? {
        return loadRoutes()
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    fun loadRoutes(): ArrayList<RouteSearchViewModel> {
        val repository = RouteSearchRepository()
        // The server search runs first; if it throws, the drive-route search is skipped and
        // onError reports the failure.
        val searchRoutes = repository.searchRoutes(startPoint, endPoint)
        searchResult = repository.searchGaodeRoute(startPoint, endPoint)

        return searchRoutes
    }

    fun deliverRoutes(routes: ArrayList<RouteSearchViewModel>?) {
        referent.onSearchSucceeded(routes, searchResult)
    }

    override fun onError(error: Exception?) {
        // The base handling runs first, then the presenter hides its dialog and shows the failure
        // toast.
        super.onError(error)
        referent.onSearchFailed(error)
    }
}
