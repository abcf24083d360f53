/*
 * Shows every column category as a tab backed by a ViewPager page, opening on the category id
 * passed at launch. initView sets up the toolbar and creates the presenter, while loadData creates
 * the pager adapter and starts a load that each retry hook restarts. The presenter calls
 * showCategories on the main thread, which picks the starting page, attaches the adapter and links
 * the tab bar. launch opens this fragment inside FragmentContainerActivity with the id in its
 * arguments.
 */
package cn.callalin.android.voyager.lib.business.column.category

import android.os.Bundle
import android.view.View
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.MainThreadUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment
import cn.callalin.android.voyager.lib.business.column.category.model.ColumnCategoryModel
import kotlinx.android.synthetic.main.vyg__column_category_home_fragment.*
import kotlinx.android.synthetic.main.vyg__common_custom_toolbar.*

class ColumnCategoryFragment : BaseLayoutFragment() {

    // Read once from the arguments; 0 or a missing argument means there is no preset tab.
    private val categoryId: Int by lazy { arguments?.getInt("KEY_CATEGORY_ID") ?: 0 }
    private var presenter: CategoryPresenter? = null
    private var pagerAdapter: CategoryPagerAdapter? = null

    override fun getHeaderLayoutId(): Int = R.layout.vyg__common_custom_toolbar
    override fun getContentLayoutId(): Int = R.layout.vyg__column_category_home_fragment

    override fun initView(view: View?) {
        common_toolbar.setLeftIconClickListener(View.OnClickListener {
            goBack()
        })
        common_toolbar.setTitle("全部栏目")
        // refreshCategories calls the presenter through a safe call, so a load started before this
        // line does nothing.
        presenter = CategoryPresenter(this)
    }

    override fun loadData() {
        // Only loadData builds an adapter; retries reuse it and replace only its categoryModels.
        pagerAdapter = CategoryPagerAdapter(childFragmentManager)
        refreshCategories()
    }

    private fun refreshCategories() {
        showLoading()
        presenter?.loadCategories()
    }

    fun showCategories(list: MutableList<ColumnCategoryModel>?) {
        if (CollectionUtils.isEmpty(list)) {
            showNoData()
        } else {
            showContent()

            var currItemPosition = 0 // 默认值
            // Example: id 7 at index 2 gives currItemPosition 2, while an id absent from the list
            // leaves 0, the first tab; return@loop ends the scan at the first match.
            if (categoryId > 0) {
                // Stop at the first category that matches
                run loop@{
                    list?.forEachIndexed { i, it ->
                        if (it.categoryId == categoryId) {
                            currItemPosition = i
                            return@loop
                        }
                    }
                }
            }

            pagerAdapter?.categoryModels = list
            columnCategoryVp.adapter = pagerAdapter
            // Keeps every category page alive once created, so switching tabs does not rebuild
            // them.
            columnCategoryVp.offscreenPageLimit = list?.size ?: 1
            columnCategoryTab.setupWithViewPager(columnCategoryVp, null, null, currItemPosition)
            // Position 0 needs no move; any other target is applied after 100 ms, and only if the
            // fragment is still attached.
            if (currItemPosition > 0) {
                MainThreadUtils.postDelayed(Runnable {
                    if (!isDestroyedOrDetached()) {
                        columnCategoryVp.setCurrentItem(currItemPosition)
                    }
                }, 100)
            }
        }
    }

    // Error, offline and empty-state retries all rerun the same load, which shows the loading
    // state first.
    override fun onErrorRetry() {
        refreshCategories()
    }

    override fun onNetworkRetry() {
        refreshCategories()
    }

    override fun onNoDataClick() {
        refreshCategories()
    }

    companion object launcher {
        fun launch(categoryId: Int) {
            FragmentContainerActivity.PageParam()
                    .apply {
                        stateName("栏目分类列表")
                        fragmentClass(ColumnCategoryFragment::class.java.name)
                        // Stored under the same key that categoryId reads back with getInt.
                        extras(Bundle().apply { putSerializable("KEY_CATEGORY_ID", categoryId) })
                        FragmentContainerActivity.launch(this)
                    }
        }
    }

}
