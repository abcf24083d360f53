/*
 * Hosts the navigation settings page, whose layout holds a NavSettingView. The toolbar back icon
 * calls goBack, and onDestroyView asks that view to collect its settings before the base class
 * destroys the view.
 */
package cn.callalin.android.voyager.setting

import android.os.Bundle
import android.view.View
import cn.callalin.android.voyager.R
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment
import cn.callalin.android.voyager.lib.business.nav.run.base.ui.NavSettingView
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar

class NavSettingFragment : SafeFragment() {
    override fun getLayoutId(): Int {
        return R.layout.vyg__setting_nav_fragment
    }

    override fun initViews(contentView: View?, savedInstanceState: Bundle?) {
        val toolBar = findView(R.id.common_toolbar) as CommonToolBar
        toolBar.getTitleView().text = "导航设置"
        toolBar.setLeftIconClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                goBack()
            }
        })
    }

    override fun onDestroyView() {
        // The safe calls skip collection when the view or the NavSettingView is absent.
        view?.findViewById<NavSettingView>(R.id.navSettingView)?.collectSettings()
        super.onDestroyView()
    }

}
