package cn.callalin.android.voyager.lib.business.route.save

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import cn.callalin.android.core.result.ActivityResultHelper
import cn.callalin.android.core.result.ActivityResultCallback
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.model.VygRouteExtraInfo
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar
import cn.callalin.android.voyager.lib.util.ToastUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 保存路线页：名称、是否公开、难度、适宜月份和其他说明，结果以 RESULT_OK 和 key.out.* 返回给调用方
 */
class RouteSaveFragment : SafeFragment() {

    companion object {
        /**
         * Opens the save page for request code 1000. onCancel runs when no page can be opened.
         */
        @JvmStatic
        fun showSaveDialog(originalRoute: VygRoute?, currentRoute: VygRoute?, saveParam: RouteSaveInParam?,
                           callback: ActivityResultCallback, onCancel: () -> Unit) {
            val activity = CallalinConfig.getCurrentActivity()
            if (activity == null) {
                onCancel()
                return
            }
            val bundle = Bundle()
            bundle.putSerializable("key.in.route.original", originalRoute)
            bundle.putSerializable("key.in.route.current", currentRoute)
            bundle.putSerializable("key.in.route.param", saveParam)
            val intent = FragmentContainerActivity.createIntent(activity, FragmentContainerActivity.PageParam()
                .fragmentClass(RouteSaveFragment::class.java.name)
                .stateName("保存路线")
                .extras(bundle))
            ActivityResultHelper.from(activity).startActivityForResult(intent, 1000, callback)
        }
    }

    private val monthAdapter = MonthSelectAdapter()

    override fun getLayoutId(): Int = R.layout.vyg__route_save_fragment

    override fun getStatName(): String = "保存路线页"

    override fun initViews(root: View?, savedInstanceState: Bundle?) {
        val route = (arguments?.getSerializable("key.in.route.current") ?: arguments?.getSerializable("key.in.route.original")) as? VygRoute
        val param = arguments?.getSerializable("key.in.route.param") as? RouteSaveInParam
        val toolbar = requireView().findViewById<CommonToolBar>(R.id.common_toolbar)
        toolbar.titleView.text = "保存路线"
        toolbar.setLeftIconClickListener(View.OnClickListener { activity?.finish() })
        toolbar.setRightButton("保存", View.OnClickListener { save() })

        val nameEt = requireView().findViewById<EditText>(R.id.routeNameEt)
        if (route?.title?.isNotEmpty() == true) {
            nameEt.setText(route.title)
        } else if (param != null && param.autoFillDefaultName) {
            nameEt.setText(param.autoFillPrefix + SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date()))
        }
        requireView().findViewById<CheckBox>(R.id.routeOpenCb).isChecked = route?.open ?: true

        val allTimeTv = requireView().findViewById<TextView>(R.id.tvAllTime)
        monthAdapter.onMouthItemChangeListener = object : RouteSaveCallback {
            override fun onResult(openRoute: Boolean) {
                allTimeTv.isSelected = openRoute
            }
        }
        val monthRv = requireView().findViewById<RecyclerView>(R.id.monthRv)
        monthRv.layoutManager = GridLayoutManager(context, 6)
        monthRv.adapter = monthAdapter
        allTimeTv.setOnClickListener {
            allTimeTv.isSelected = !allTimeTv.isSelected
            if (allTimeTv.isSelected) monthAdapter.selectAll() else monthAdapter.clearSelection()
        }

        val extraInfo = route?.extraInfo
        val levelSb = requireView().findViewById<SeekBar>(R.id.levelSb)
        levelSb.max = 6
        levelSb.progress = ((extraInfo?.difficulty?.level ?: 1) - 1).coerceIn(0, 6)
        extraInfo?.time?.months?.let { monthAdapter.selectMonths(it) }
        allTimeTv.isSelected = extraInfo?.time?.anytime == true
        requireView().findViewById<EditText>(R.id.difficultyEt).setText(extraInfo?.difficulty?.content)
        requireView().findViewById<EditText>(R.id.othersEt).setText(extraInfo?.others)
    }

    private fun save() {
        val name = requireView().findViewById<EditText>(R.id.routeNameEt).text.toString().trim()
        if (name.isEmpty()) {
            ToastUtils.showToast("请输入路线名称")
            return
        }
        val extraInfo = VygRouteExtraInfo()
        extraInfo.difficulty = VygRouteExtraInfo.DifficultyEntity()
        extraInfo.difficulty.level = requireView().findViewById<SeekBar>(R.id.levelSb).progress + 1
        extraInfo.difficulty.content = requireView().findViewById<EditText>(R.id.difficultyEt).text.toString()
        extraInfo.time = VygRouteExtraInfo.TimeEntity()
        extraInfo.time.anytime = requireView().findViewById<TextView>(R.id.tvAllTime).isSelected
        extraInfo.time.months = monthAdapter.getSelectedMonths()
        extraInfo.others = requireView().findViewById<EditText>(R.id.othersEt).text.toString()

        val data = Intent()
        data.putExtra("key.out.route.save.name", name)
        data.putExtra("key.out.route.save.open", requireView().findViewById<CheckBox>(R.id.routeOpenCb).isChecked)
        data.putExtra("key.out.route.extra", extraInfo)
        activity?.setResult(Activity.RESULT_OK, data)
        activity?.finish()
    }
}
