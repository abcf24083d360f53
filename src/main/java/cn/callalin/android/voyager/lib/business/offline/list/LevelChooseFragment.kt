/*
 * Lets the user pick a map level and a name for an offline download, working only through the
 * OfflineController that the host activity provides. Every level change goes through the planner's
 * resolveLevel inside a loading dialog. This includes the first one, taken from the planner
 * state's maxLevel. The resolved level, a count and size summary and any warning are then shown,
 * but only if the fragment is still alive. Saving passes the typed name to requestDownload only
 * when the planner reports the plan as within its limit. The toolbar's left icon closes this step
 * through cancel.
 */
package cn.callalin.android.voyager.lib.business.offline.list

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment
import cn.callalin.android.voyager.lib.business.offline.OfflineController
import cn.callalin.android.voyager.lib.business.offline.widget.ChooseLevelView
import cn.callalin.android.voyager.lib.framework.dialog.LoadingDialogManager
import cn.callalin.android.voyager.lib.util.FormatUtils
import cn.callalin.android.voyager.lib.util.ToastUtils
import kotlinx.android.synthetic.main.vyg__offline_map_save_fragment.*

class LevelChooseFragment : BaseLayoutFragment() {

    // Caps the name through an InputFilter and is also the denominator of the counter, so typing 7
    // characters shows 7/15.
    private val maxNameLength = 15

    private lateinit var mapView: OfflineController

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__offline_map_save_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host activity must implement OfflineController or this cast throws; being lateinit,
        // it must not be read before onCreate.
        this.mapView = activity as OfflineController
    }

    override fun initView(view: View?) {
        initToolbar()
        initNameInput()
        // Resolves the planner's current maxLevel at once, so the level view and summary start
        // from a checked value before the user touches anything.
        showLevelConfirmDialog(mapView.config.state.maxLevel)
        chooseLevelView.setListener(object : ChooseLevelView.OnLevelSelectedListener {
            override fun onLevelSelected(level: Int) {
                showLevelConfirmDialog(level)
            }
        })
    }

    override fun loadContent() {

    }

    private fun initToolbar() {
        common_toolbar.titleView.text = "选择地图层级"
        common_toolbar.setLeftIconClickListener(View.OnClickListener {
            mapView.cancel()
        })
        common_toolbar.setRightButton("保存", View.OnClickListener {
            saveMapName()
        })
    }

    private fun initNameInput() {
        inputEt.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxNameLength))
        inputEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                wordCountTv.text = "${s.length}/$maxNameLength"
            }
        })
    }

    private fun showSummary(mapCount: String, size: String) {
        dataTv.text = "（${mapCount}块地图，$size）"
    }

    private fun showLevelConfirmDialog(level: Int) {
        LoadingDialogManager(activity).show(object : LoadingDialogManager.Task {
            override fun run() {
                // Runs as the loading dialog's task. A result that differs from the requested
                // level is treated as the selection being too large.
                val realLevel = mapView.config.resolveLevel(level)
                // UI work is deferred through runIfAlive and checked again for destroy or detach,
                // since the fragment may be gone by the time resolveLevel returns.
                runIfAlive(Runnable {
                    if (!isDestroyedOrDetached()) {
                        chooseLevelView.setLevel(realLevel, true)
                        if (realLevel != level) {
                            // The shared key and 2000 ms interval stop repeated level changes from
                            // stacking the same warning toast.
                            ToastUtils.showToastWithInterval("KEY_TOAST_OFFLINE", 2000, "所选地图过大，请调低地图层级或缩小选择区域")
                        }
                        //预算大小
                        if (mapView.config.isWithinLimit()) {
                            val result = mapView.config.state
                            // The summary shows state.timestamp formatted as a kilobyte size and
                            // state.state as the block count.
                            val sizeStr = FormatUtils.formatKiloByteSize(result.timestamp)
                            val count = result.state.toString()
                            showSummary(count, sizeStr)
                        } else {
                            // Outside the limit no figures are shown, only placeholder text for
                            // both count and size.
                            showSummary("未知","未知大小")
                        }
                    }
                })
            }
        }, "")
    }

    private fun saveMapName() {
        val name = inputEt.text.toString()
        if (StringUtils.isEmpty(name)) {
            ToastUtils.showToast("名字不能为空")
        } else if (mapView.config.isWithinLimit()) {
            mapView.config.requestDownload(name)
        }
    }

    override fun getStatName(): String {
        return "离线地图选择地图层级页"
    }
}
