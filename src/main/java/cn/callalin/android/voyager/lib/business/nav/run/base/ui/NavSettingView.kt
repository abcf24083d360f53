/*
 * A scrollable settings panel that loads the stored navigation config, shows it through checkboxes
 * and selectable distance labels, lets the user edit it, and saves the edits back. Inflating the
 * layout in init runs initViews, which wires listeners, gives each distance label an Int tag with
 * its meter value and then restores the saved choices by matching those tags. The current choices
 * live in the views' isSelected flags and in two tracking fields, lastAlarmDistanceTv and
 * selectedBroadcastViews. collectSettings copies them into the loaded config object and stores it.
 */
package cn.callalin.android.voyager.lib.business.nav.run.base.ui

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.ScrollView
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.nav.run.base.model.NavConfig
import cn.callalin.android.voyager.lib.business.nav.run.base.model.NavConfigStore
import cn.callalin.android.voyager.lib.util.ToastUtils
import kotlinx.android.synthetic.main.vyg__nav_setting_layout.view.*

class NavSettingView(context: Context, attr: AttributeSet) : ScrollView(context, attr), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    // Loaded once at construction and changed in place by collectSettings, which returns this same
    // instance.
    private val settings = NavConfigStore.loadConfig()

    // The one selected alarm-distance label. It is set by restoreSelections only when a label's
    // tag equals the stored deviationAlarmDistance (25, 50, 100 or 200). After that,
    // selectAlarmDistance replaces it.
    private lateinit var lastAlarmDistanceTv: TextView

    // Both option lists hold labels in ascending tag order. The alarm list acts as single choice
    // and the broadcast list as multiple choice.
    private val meterOptions: MutableList<TextView> = mutableListOf()
    private val broadcastMeterOptions: MutableList<TextView> = mutableListOf()
    // The chosen broadcast labels. toggleBroadcastDistance keeps the count between one and two,
    // and updateBroadcastText keeps them sorted by tag.
    private val selectedBroadcastViews: MutableList<TextView> = mutableListOf()

    init {
        LayoutInflater.from(context).inflate(R.layout.vyg__nav_setting_layout,this,true)
        initViews()
    }

    // The setup methods must tag and list the labels before restoreSelections compares tags to
    // stored values. Listeners are bound first, so restoring a checkbox to a state different from
    // the layout's fires onCheckedChanged and shows or hides its panel.
    fun initViews() {
        bindListeners()
        setupAlarmMeters()
        setupBroadcastMeters()
        restoreSelections()
    }

    private fun bindListeners() {
        orientNorthTv.setOnClickListener(this)
        autoFollowTv.setOnClickListener(this)
        voiceBroadcastCb.setOnCheckedChangeListener(this)
        pointBroadcastCb.setOnCheckedChangeListener(this)
        deviationAlarmCb.setOnCheckedChangeListener(this)
    }

    // Each label's tag holds its meter value as an Int. TagComparator and collectSettings cast it
    // back to Int.
    private fun setupBroadcastMeters() {
        broadcastMeterOptions.clear()
        bMeter50Tv.tag = 50
        bMeter100Tv.tag = 100
        bMeter200Tv.tag = 200
        bMeter300Tv.tag = 300
        bMeter1000Tv.tag = 1000
        broadcastMeterOptions.add(bMeter50Tv)
        broadcastMeterOptions.add(bMeter100Tv)
        broadcastMeterOptions.add(bMeter200Tv)
        broadcastMeterOptions.add(bMeter300Tv)
        broadcastMeterOptions.add(bMeter1000Tv)
        bMeter50Tv.setOnClickListener(this)
        bMeter100Tv.setOnClickListener(this)
        bMeter200Tv.setOnClickListener(this)
        bMeter300Tv.setOnClickListener(this)
        bMeter1000Tv.setOnClickListener(this)
    }

    private fun setupAlarmMeters() {
        meterOptions.clear()
        meter25Tv.tag = 25
        meter50Tv.tag = 50
        meter100Tv.tag = 100
        meter200Tv.tag = 200
        meterOptions.add(meter25Tv)
        meterOptions.add(meter50Tv)
        meterOptions.add(meter100Tv)
        meterOptions.add(meter200Tv)
        meter25Tv.setOnClickListener(this)
        meter50Tv.setOnClickListener(this)
        meter100Tv.setOnClickListener(this)
        meter200Tv.setOnClickListener(this)
    }

    private fun restoreSelections() {
        // Clearing first keeps a repeated call from adding the same labels twice.
        selectedBroadcastViews.clear()
        voiceBroadcastCb.isChecked = settings.voiceBroadcast
        deviationAlarmCb.isChecked = settings.deviationAlarm
        pointBroadcastCb.isChecked = settings.pointBroadcast

        if (settings.followRouteDirection) {
            setItemSelected(autoFollowTv, true)
        } else {
            setItemSelected(orientNorthTv, true)
        }

        // The first label whose tag matches is selected and bolded, and its text is copied into
        // the alarm summary.
        for (i in 0 until meterOptions.size) {
            val tag = meterOptions[i].tag as? Int
            if (tag == settings.deviationAlarmDistance) {
                meterOptions[i].isSelected = true
                meterOptions[i].typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                lastAlarmDistanceTv = meterOptions[i]
                alarmDistanceTv.text = lastAlarmDistanceTv.text
                break
            }
        }

        // Stored distances with no matching label are skipped. For example, [100, 500] selects
        // only the 100 label.
        for (distance in settings.pointBroadcastDistances) {
            for (i in 0 until broadcastMeterOptions.size) {
                val tag = broadcastMeterOptions[i].tag as? Int
                if (tag == distance) {
                    broadcastMeterOptions[i].isSelected = true
                    broadcastMeterOptions[i].typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    selectedBroadcastViews.add(broadcastMeterOptions[i])
                    break
                }
            }
        }

        updateBroadcastText()
    }

    private fun selectAlarmDistance(tv: TextView) {
        // Tapping the already selected label is refused with a toast, so exactly one alarm
        // distance stays selected.
        if (lastAlarmDistanceTv == tv) {
            ToastUtils.showToast("至少选择一项")
            return
        }
        setItemSelected(lastAlarmDistanceTv, false)
        setItemSelected(tv, true)
        alarmDistanceTv.text = tv.text
        lastAlarmDistanceTv = tv
    }

    private fun toggleBroadcastDistance(tv: TextView) {
        // Keeps one to two selections. With 50 and 200 selected, tapping 300 only shows a toast,
        // while tapping 50 removes it and leaves 200.
        if (selectedBroadcastViews.contains(tv)) {
            if (selectedBroadcastViews.size == 1) {
                ToastUtils.showToast("至少选择一项")
            } else {
                setItemSelected(tv, false)
                selectedBroadcastViews.remove(tv)
            }
        } else {
            if (selectedBroadcastViews.size >= 2) {
                ToastUtils.showToast("最多只能选择两项")
            } else {
                setItemSelected(tv, true)
                selectedBroadcastViews.add(tv)
            }
        }
        updateBroadcastText()
    }

    // Shows the selected broadcast distances in ascending order, joined by "、"
    private fun updateBroadcastText() {
        // The list is sorted in place, so collectSettings also saves distances in ascending order.
        // With tags 200 then 50, the loop builds "text50、text200、" and the trailing separator is
        // cut. With nothing selected, the summary keeps its old text.
        var result = ""
        if (selectedBroadcastViews.size > 1) {
            selectedBroadcastViews.sortWith(TagComparator())
        }
        for (v in selectedBroadcastViews) {
            result += "${v.text}、"
        }
        if (!TextUtils.isEmpty(result)) {
            broadcastDistanceTv.text = result.substring(0, result.length - 1)
        }
    }

    // Selected labels are shown bold and unselected ones normal. restoreSelections sets the same
    // bold style inline.
    private fun setItemSelected(tv: TextView, selected: Boolean) {
        tv.isSelected = selected
        if (selected) {
            tv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            tv.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }

    // Reads the current widget state back into settings. It relies on the Int tags and on
    // lastAlarmDistanceTv having been set.
    fun collectSettings(): NavConfig {
        settings.pointBroadcast = pointBroadcastCb.isChecked
        settings.followRouteDirection = autoFollowTv.isSelected
        settings.voiceBroadcast = voiceBroadcastCb.isChecked
        settings.deviationAlarm = deviationAlarmCb.isChecked
        settings.deviationAlarmDistance = lastAlarmDistanceTv.tag as Int

        // A new array is made only when the length differs, for example a stored [100] with two
        // labels now selected. Otherwise the existing array is overwritten.
        if (settings.pointBroadcastDistances.size != selectedBroadcastViews.size) {
            settings.pointBroadcastDistances = IntArray(selectedBroadcastViews.size)
        }
        selectedBroadcastViews.forEachIndexed { index, v ->
            settings.pointBroadcastDistances[index] = v.tag as Int
        }
        NavConfigStore.saveConfig(settings)
        return settings
    }

    // Views are routed by identity. autoFollowTv and orientNorthTv act as a radio pair, so
    // followRouteDirection ends up true exactly when autoFollowTv is selected.
    override fun onClick(v: View) {
        when {
            v == meter25Tv || v == meter50Tv || v == meter100Tv || v == meter200Tv -> selectAlarmDistance(v as TextView)
            v == bMeter50Tv || v == bMeter100Tv || v == bMeter200Tv || v == bMeter300Tv || v == bMeter1000Tv -> toggleBroadcastDistance(v as TextView)
            v == autoFollowTv -> {
                setItemSelected(autoFollowTv, true)
                setItemSelected(orientNorthTv, false)
            }
            v == orientNorthTv -> {
                setItemSelected(autoFollowTv, false)
                setItemSelected(orientNorthTv, true)
            }
        }
    }

    // Each checkbox shows or hides its own group of child options.
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView) {
            voiceBroadcastCb -> childOptionLl.visibility = if (isChecked) View.VISIBLE else View.GONE
            pointBroadcastCb -> broadcastLl.visibility = if (isChecked) View.VISIBLE else View.GONE
            deviationAlarmCb -> alarmLl.visibility = if (isChecked) View.VISIBLE else View.GONE
        }
    }

    // Sorts ascending by the Int tag. A label whose tag is not an Int throws ClassCastException.
    class TagComparator : Comparator<TextView> {
        override fun compare(left: TextView, right: TextView): Int {
            return (left.tag as Int).compareTo(right.tag as Int)
        }
    }
}
