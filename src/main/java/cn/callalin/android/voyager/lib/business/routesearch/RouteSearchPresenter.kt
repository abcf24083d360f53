/*
 * Drives a route search for RouteSearchFragment. search shows a loading dialog and runs a
 * RouteSearchTask on AsyncRunner, which later calls onSearchSucceeded or onSearchFailed. On
 * success the presenter either shows a no-result toast or opens RouteSearchResultFragment with the
 * server list and both endpoints as extras. The drive-route model is not put in that bundle; it
 * goes into the companion's lastResult, which getLastResult exposes.
 */
package cn.callalin.android.voyager.lib.business.routesearch

import android.os.Bundle
import cn.callalin.android.core.api.callback.AsyncRunner
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.framework.model.VygLocation
import cn.callalin.android.voyager.lib.util.ToastUtils

class RouteSearchPresenter(private val view: RouteSearchFragment)  {

    fun clearLastResult() {
        lastResult = null
    }

    fun search(startPoi: VygLocation, endPoi: VygLocation) {
        view.showLoadingDialogWithText("正在搜索路线")

        // lastResult is reset before the task starts, so a model from an earlier search cannot be
        // read while this one runs.
        lastResult = null

        AsyncRunner.execute(RouteSearchTask(startPoi, endPoi, this))
    }

    fun onSearchSucceeded(list: ArrayList<RouteSearchViewModel>?, model: RouteSearchViewModel?) {
        // These callbacks arrive after background work. A destroyed or detached view is left
        // alone, and lastResult then stays null.
        if (!view.isDestroyedOrDetached) {
            view.dismissLoadingDialog()
            // The search counts as empty only when the list is empty or null and model is null
            // too. Either one on its own still opens the result page.
            if (CollectionUtils.isEmpty(list) && model == null) {
                ToastUtils.showToast("搜索路线无结果")
            } else {
                FragmentContainerActivity.PageParam().apply {
                    fragmentClass(RouteSearchResultFragment::class.java.name)
                    stateName("路线规划搜索结果页")
                    showTitle(false)
                    showTitleDivider(false)
                }.also {pageParam ->
                    val bundle = Bundle()
                    bundle.putSerializable("KEY_SEARCH_RESULT", list)
                    bundle.putSerializable("KEY_SEARCH_START_POINT", view.startLocation)
                    bundle.putSerializable("KEY_SEARCH_END_POINT", view.endLocation)

                    lastResult = model
                    pageParam.extras(bundle)

                    FragmentContainerActivity.launch(pageParam)
                }
            }
        }
    }

    fun onSearchFailed(error: Exception?) {
        if (!view.isDestroyedOrDetached) {
            ToastUtils.showToast("搜索路线失败")
            view.dismissLoadingDialog()
        }
    }

    companion object {
        /**
         * This is a companion field, so all presenter instances share it. The latest search of any
         * presenter wins until clearLastResult or a new search resets it.
         */
        private var lastResult: RouteSearchViewModel? = null

        fun getLastResult(): RouteSearchViewModel? {
            return lastResult
        }
    }
}
