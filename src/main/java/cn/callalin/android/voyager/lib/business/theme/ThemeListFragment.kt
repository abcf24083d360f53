/*
 * Paged list screen for themes. The pagination base class passes each PageModel to requestData,
 * which loads that page through ThemeListApi. The rows come back as ThemeItemViewModel and are
 * shown by ThemeItemAdapter, which pairs a ThemeItemHolder view with a ThemeItemBinder. initView
 * sets up the toolbar header with a fixed title and a back action, and adds top padding to the
 * list.
 */
package cn.callalin.android.voyager.lib.business.theme

import android.view.View
import android.view.ViewGroup

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.business.theme.item.ThemeItemBinder
import cn.callalin.android.voyager.lib.business.theme.item.ThemeItemHolder
import cn.callalin.android.voyager.lib.business.theme.item.ThemeItemViewModel
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar
import cn.callalin.android.voyager.lib.util.DisplayUtils

class ThemeListFragment : VygPaginationFragment<ThemeItemViewModel>() {

    override fun getHeaderLayoutId(): Int {
        return R.layout.vyg__common_custom_toolbar
    }

    override fun initView(view: View?) {
        super.initView(view)
        // The toolbar lives in the header layout from getHeaderLayoutId; requireView() throws if
        // the fragment view does not exist yet.
        val commonToolBar = requireView().findViewById<CommonToolBar>(R.id.common_toolbar)
        val title = commonToolBar.titleView
        title.text = "全部主题"
        requireView().findViewById<CommonToolBar>(R.id.common_toolbar).setLeftIconClickListener {
            goBack()
        }
        // Adds 24dp above the first item; with clipToPadding off, items still scroll through that
        // strip instead of being cut off at it.
        recyclerView.setPadding(
                0,
                DisplayUtils.dpToPx(24f),
                0,
                0
        )
        recyclerView.clipToPadding = false
    }

    override fun requestData(pageModel: PageModel): List<ThemeItemViewModel>? {
        return ThemeListApi().loadThemes(pageModel)
    }

    override fun createAdapter(): BaseItemAdapter<ThemeItemViewModel> {
        return ThemeItemAdapter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private class ThemeItemAdapter : BaseItemAdapter<ThemeItemViewModel>() {
        override fun createCustomItemView(parent: ViewGroup, viewType: Int): ItemView {
            return ThemeItemHolder(parent)
        }

        override fun createCustomPresenter(view: ItemView, viewType: Int): BaseItemPresenter<out ItemView, ThemeItemViewModel> {
            // The cast holds because createCustomItemView returns a ThemeItemHolder for every view
            // type.
            return ThemeItemBinder(view as ThemeItemHolder)
        }

    }
}
