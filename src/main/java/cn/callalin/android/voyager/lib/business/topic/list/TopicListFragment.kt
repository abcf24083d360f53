/*
 * Shows the paged topic list in one of two modes chosen by the key.ChooseTopic argument. In browse
 * mode, rows use the default binder. In choose mode, tapping a row returns that topic to the
 * calling activity and closes the screen. The base pagination fragment calls requestData per page
 * and builds rows through the adapter returned by createAdapter.
 */
package cn.callalin.android.voyager.lib.business.topic.list

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup

import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.business.topic.list.item.TopicItemBinder
import cn.callalin.android.voyager.lib.business.topic.list.item.TopicItemHolder
import cn.callalin.android.voyager.lib.business.topic.list.item.TopicItemViewModel
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar

import java.io.Serializable

class TopicListFragment : VygPaginationFragment<TopicItemViewModel>() {

    /**
     * Read once on first use; missing arguments or a missing key mean browse mode.
     */
    private val chooseTopic by lazy { arguments?.getBoolean("key.ChooseTopic", false) ?: false }

    override fun getHeaderLayoutId(): Int {
        return R.layout.vyg__common_custom_toolbar
    }

    /**
     * Runs after the base view is built, so `view!!` expects the toolbar header from
     * getHeaderLayoutId to be in place.
     */
    override fun initView(view: View?) {
        super.initView(view)
        if (chooseTopic) {
            this.view!!.findViewById<CommonToolBar>(R.id.common_toolbar).titleView.text = "选择话题"
        } else {
            this.view!!.findViewById<CommonToolBar>(R.id.common_toolbar).titleView.text = "全部话题"
        }

        this.view!!.findViewById<CommonToolBar>(R.id.common_toolbar).setLeftIconClickListener { goBack() }
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestData(pageModel: PageModel): List<TopicItemViewModel>? {
        return TopicListFetcher().fetchTopics(pageModel)
    }

    override fun createAdapter(): BaseItemAdapter<*> {
        return TopicListAdapter()
    }

    inner class TopicListAdapter : BaseItemAdapter<TopicItemViewModel>() {
        override fun createCustomItemView(viewGroup: ViewGroup, viewType: Int): ItemView {
            return TopicItemHolder(viewGroup)
        }

        /**
         * In choose mode the click handler puts the tapped item in the result intent as
         * Serializable under key.returnTopic, sets RESULT_OK on the host activity and finishes;
         * otherwise the binder is built without a handler.
         */
        override fun createCustomPresenter(view: ItemView, position: Int): BaseItemPresenter<*, *> {
            return if (chooseTopic) {
                TopicItemBinder(view as TopicItemHolder, { item ->
                    val intent = Intent()
                    intent.putExtra("key.returnTopic", item as Serializable)
                    activity?.setResult(Activity.RESULT_OK, intent)
                    finishActivity()
                })
            } else TopicItemBinder(view as TopicItemHolder)
        }
    }

}
