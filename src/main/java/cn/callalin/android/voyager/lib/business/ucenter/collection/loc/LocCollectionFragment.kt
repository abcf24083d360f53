/*
 * Shows every locally stored location collection in one unpaged list, and lets the user delete an
 * entry or edit its remark. When the fragment is opened for search selection, a tap returns the
 * chosen location to the caller. requestData reads all rows from VygLocDao and wraps each in a
 * LocItemViewModel, which LocAdapter draws through LocItemUi and LocItemBinder. A long press opens
 * LocEditDialog. Its callbacks reload the list or patch the item in place, and both post a
 * ReloadEvent. The search-select flag must reach the fragment through newInstance's arguments.
 */
package cn.callalin.android.voyager.lib.business.ucenter.collection.loc

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import cn.callalin.android.core.result.ActivityResultCallback
import cn.callalin.android.core.result.ActivityResultHelper
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.loc.LocationRepository
import cn.callalin.android.voyager.lib.business.loc.RemarkFragment
import cn.callalin.android.voyager.lib.framework.db.dao.VygLocDao
import cn.callalin.android.voyager.lib.framework.event.ReloadEvent
import cn.callalin.android.voyager.lib.framework.login.LoginStateTracker
import cn.callalin.android.voyager.lib.framework.login.Refreshable
import cn.callalin.android.voyager.lib.framework.route.RecyclerViewClickBinder
import cn.callalin.android.voyager.lib.framework.task.TaskIds
import cn.callalin.android.voyager.lib.framework.task.TaskManager
import cn.callalin.android.voyager.lib.framework.task.upload.LocUploadTask
import de.greenrobot.event.EventBus

class LocCollectionFragment: VygPaginationFragment<VygBaseItemViewModel>(),
    RecyclerViewClickBinder.ItemClickListener, RecyclerViewClickBinder.ItemLongClickListener {
    /**
     * The argument is read once, on first access, and then cached. A null arguments Bundle gives
     * null, which isFromSearchSelect turns into false.
     */
    private val searchSelectLazy = lazy {
        arguments?.getBoolean(KEY_SEARCH_SELECT, false)
    }
    private val isFromSearchSelect: Boolean
        get() = searchSelectLazy.value
            ?:false

    override fun getStatName(): String {
        return "位置收藏列表"
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        // Long press is bound in every mode, but plain item clicks reach onItemClick only in
        // search-select mode.
        val binder = RecyclerViewClickBinder.bind(recyclerView)
        binder.setItemLongClickListener(this)
        if(isFromSearchSelect){
            binder.setItemClickListener(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding made in initView when the view is torn down.
        RecyclerViewClickBinder.unbind(recyclerView)
    }

    /**
     * pageModel is ignored and every row comes back in one call, which fits with load-more being
     * disabled. An empty table gives an empty list.
     */
    override fun requestData(pageModel: PageModel): MutableList<VygBaseItemViewModel>? {
        val locCollections = VygLocDao.listAll()
        return locCollections.map { LocItemViewModel(it) }.toMutableList()
    }

    override fun isPullRefreshEnabled(): Boolean {
        return false
    }

    override fun isLoadMoreEnabled(): Boolean {
        return false
    }

    override fun createAdapter(): BaseItemAdapter<*> {
        return LocAdapter()
    }

    override fun onItemClick(parent: RecyclerView?, position: Int, itemView: View?) {
        // The adapter index is the position minus one extra slot and minus the headers. For
        // example, headerCount 1 and position 2 give dataPos 0. Any slot before the data gives a
        // negative index and is ignored.
        val dataPos = position - 1 - headerCount
        if (dataPos < 0) {
            return
        }
        // A missing item returns silently, and an item that is not a LocItemViewModel does
        // nothing.
        val viewModel = (adapter.getItem(dataPos)?:return) as? LocItemViewModel
        if (viewModel!=null){
            val intent = Intent()
            intent.putExtra(KEY_SEARCH_SELECTED_COLLECT_DATA, viewModel.loc)

            // The caller gets the location under KEY_SEARCH_SELECTED_COLLECT_DATA with RESULT_OK,
            // and then the host activity is closed.
            activity?.setResult(Activity.RESULT_OK, intent)
            finishActivity()
        }
    }

    /**
     * Uses the same index mapping as onItemClick. It returns false for non-data rows so the press
     * is not consumed, and true once the dialog is shown.
     */
    override fun onItemLongClick(parent: RecyclerView?, position: Int, itemView: View?): Boolean {
        val dataPos = position - 1 - headerCount
        if (dataPos < 0) {
            return false
        }
        val viewModel = adapter.getItem(dataPos)
        if (viewModel !is LocItemViewModel) {
            return false
        }
        LocEditDialog(
            context!!,
            {
                // The list is reloaded and ReloadEvent is posted only when the repository reports
                // success.
                LocationRepository.deleteLocation(viewModel.loc) {
                    if (it) {
                        refresh()
                        EventBus.getDefault().post(ReloadEvent())
                    }
                }
            },
            {
                // RemarkFragment is hosted in FragmentContainerActivity and gets the current
                // remark under "key.defaultDesc" as its default text.
                val args = Bundle()
                args.putString("key.defaultDesc", viewModel.loc.remark)
                val intent = FragmentContainerActivity.createIntent(
                    context, FragmentContainerActivity.PageParam()
                        .fragmentClass(RemarkFragment::class.java.name)
                        .extras(args)
                )
                ActivityResultHelper.from(activity).startActivityForResult(intent,
                    1000,
                    object : ActivityResultCallback {
                        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                            // Request code 1000 ties the result to this launch. A cancelled edit
                            // leaves the location unchanged.
                            if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
                                // If the result has no remark extra, the remark is cleared to an
                                // empty string.
                                val remark = data?.getStringExtra("key.returnRemark") ?: ""
                                viewModel.loc.remark = remark
                                viewModel.loc.localHighVersion = true
                                // Saved locations get persisted and queued for upload
                                if (viewModel.loc.id > 0) {
                                    VygLocDao.save(viewModel.loc)
                                    // The upload task id comes from
                                    // TaskIds.locationLocalId(locId), and the task carries the
                                    // updated location.
                                    TaskManager.getInstance().addTask(
                                        LocUploadTask(TaskIds.locationLocalId(viewModel.loc.locId), viewModel.loc)
                                    )
                                }
                                EventBus.getDefault().post(ReloadEvent())
                                // The model was changed in memory, so notifying the adapter
                                // redraws the row without reading the DAO again.
                                adapter?.notifyDataChanged()
                            }
                        }
                    })
            }).show()
        return true
    }

    /**
     * On every resume, refreshUserId is called on this tracker, and it may reload the list through
     * onLoginStateChanged.
     */
    private val resumeHelper = LoginStateTracker(object : Refreshable {
        override fun onLoginStateChanged() {
            refresh()
        }
    })

    fun isToolbarEnabled(): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()
        resumeHelper.refreshUserId()
    }

    /**
     * Every custom item, whatever its type, is built with LocItemUi and bound with LocItemBinder.
     */
    class LocAdapter: BaseItemAdapter<VygBaseItemViewModel>(){
        override fun createCustomItemView(viewGroup: ViewGroup, type: Int): ItemView {
            return LocItemUi(viewGroup)
        }

        override fun createCustomPresenter(view: ItemView, type: Int): BaseItemPresenter<*, *> {
            return LocItemBinder(view as LocItemUi)
        }
    }

    companion object {
        private const val KEY_SEARCH_SELECT:String = "key_search_select"
        //用于从搜索选择收藏，选定后返回给搜索的结果
        const val KEY_SEARCH_SELECTED_COLLECT_DATA:String="key_search_selected_collect_data"
        /**
         * The flag is stored in the fragment's arguments and read lazily by isFromSearchSelect.
         */
        fun newInstance(isFromSearchSelect:Boolean):LocCollectionFragment{
            val fragment = LocCollectionFragment()
            val args = Bundle()
            args.putBoolean(KEY_SEARCH_SELECT, isFromSearchSelect)
            fragment.arguments = args
            return fragment
        }
    }
}
