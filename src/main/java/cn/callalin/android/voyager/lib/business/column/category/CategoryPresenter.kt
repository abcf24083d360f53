/*
 * Fetches the column categories on a background task and hands the outcome back to the fragment on
 * the main thread. The fragment is held weakly, and isFragmentGone is checked before the fetch and
 * again inside each main-thread post, so no result reaches a destroyed or detached fragment. No
 * connection or a failed request shows the network error page; otherwise the fetched list, also
 * kept in categoryList, goes to showCategories.
 */
package cn.callalin.android.voyager.lib.business.column.category

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.MainThreadUtils
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.voyager.lib.business.column.category.model.ColumnCategoryModel
import cn.callalin.android.voyager.lib.business.column.home.ColumnHomeApi
import cn.callalin.android.voyager.lib.util.ToastUtils
import java.lang.ref.WeakReference

internal class CategoryPresenter(fragment: ColumnCategoryFragment) {
    private var fragmentRef: WeakReference<ColumnCategoryFragment>? = WeakReference<ColumnCategoryFragment>(fragment)
    var categoryList: MutableList<ColumnCategoryModel>? = null

    /**
     * A cleared reference counts as gone, the same as a destroyed or detached fragment.
     */
    fun isFragmentGone(): Boolean = fragmentRef?.get()?.isDestroyedOrDetached() ?: true

    fun loadCategories() {
        CallalinConfig.executeTask(Runnable {
            if (isFragmentGone()) {
                return@Runnable
            }
            // When offline, the toast is raised from the background task and no request is made.
            if (!NetworkUtils.isNetworkConnected()) {
                ToastUtils.showToast("请打开网络连接")
                MainThreadUtils.post(Runnable {
                    if (isFragmentGone()) {
                        return@Runnable
                    }
                    fragmentRef?.get()?.showNetworkError()
                })
                return@Runnable
            }
            try {
                categoryList = ColumnHomeApi().getCategories()
            } catch (e: Exception) {
                MainThreadUtils.post(Runnable {
                    if (isFragmentGone()) {
                        return@Runnable
                    }
                    fragmentRef?.get()?.showNetworkError()
                })
                return@Runnable
            }
            // categoryList is read when this post runs, not captured at fetch time.
            MainThreadUtils.post(Runnable {
                if (isFragmentGone()) {
                    return@Runnable
                }
                fragmentRef?.get()?.showCategories(categoryList)
            })
        })
    }

}
