/*
 * Drives one longitude or latitude entry panel with three linked input groups: decimal degrees,
 * degrees plus minutes, and degrees plus minutes plus seconds. A watcher on each of the six fields
 * checks its text with SearchLatLngPresenter.verifyInput. When that field is focused, the watcher
 * parses its whole group, converts it into a MapRegion and passes it to showCoordinates, which
 * rewrites only the unfocused fields. The two hemisphere toggles act as a pair: init selects the
 * first, and each switch leaves only the clicked one selected. The mode fixed at construction sets
 * the labels, the toggle letters and the degree limit for the object's lifetime.
 */
package cn.callalin.android.voyager.lib.business.search.latlng

import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.search.presenter.MapRegion
import cn.callalin.android.voyager.lib.business.search.presenter.SearchLatLngPresenter
import cn.callalin.android.voyager.lib.util.FormatUtils
import cn.callalin.android.voyager.lib.util.ToastUtils

/**
 * 描述： 手动输入经度或纬度的界面, 可按 度 / 度分 / 度分秒 三种格式输入,
 * 正在编辑的格式会同步换算到其余格式的输入框
 *
 * 度: 输入范围 经度 0-180, 纬度 0-90
 * 分、秒: 输入范围 0-60
 */
class LatLngInputView(
        val view: View,
        // 0 - longitude
        // 1 - latitude
        private val mode: Int) : View.OnClickListener {

    /**
     * True only for mode 0; any other mode value, not just 1, is handled as latitude.
     */
    private val isLongitude: Boolean
        get() = mode == 0

    /**
     * 计算维度或经度 度 的最大值
     */
    private// 180 经度, 90 维度
    /**
     * Upper bound given to verifyInput for all three degree fields, while minute and second fields
     * use a fixed 60.
     */
    val maxDegree: Int
        get() = if (isLongitude) 180 else 90

    /**
     * Runs once at construction: it labels the panel for the mode and preselects the first toggle
     * (E or N), so decimalValue starts positive. No conversion happens until the user edits a
     * field.
     */
    init {
        if (isLongitude) {
            view.findViewById<TextView>(R.id.titleTv).text = "经度"
            view.findViewById<TextView>(R.id.descTv).text = "(0-180度)"
            view.findViewById<TextView>(R.id.checkTv1).text = "E"
            view.findViewById<TextView>(R.id.checkTv2).text = "W"
        } else {
            view.findViewById<TextView>(R.id.titleTv).text = "纬度"
            view.findViewById<TextView>(R.id.descTv).text = "(0-90度)"
            view.findViewById<TextView>(R.id.checkTv1).text = "N"
            view.findViewById<TextView>(R.id.checkTv2).text = "S"
        }
        view.findViewById<TextView>(R.id.checkTv1).isSelected = true
        setupListeners()
    }

    /**
     * Registers the toggle click handlers and one watcher per field. The decimal counts passed to
     * verifyInput match the digits showCoordinates writes back: 6 for decimal degrees, 4 for the
     * pair's minutes, 2 for seconds, and 0 for the whole degree and minute fields.
     */
    private fun setupListeners() {
        view.findViewById<TextView>(R.id.checkTv1).setOnClickListener(this)
        view.findViewById<TextView>(R.id.checkTv2).setOnClickListener(this)

        view.findViewById<EditText>(R.id.degreeEt1).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // Conversion runs only when verifyInput accepts the text, so rejected input never
                // spreads to the other groups.
                if (SearchLatLngPresenter.verifyInput(view.findViewById(R.id.degreeEt1),
                                maxDegree,
                                6, computeMaxLimitMessage(
                                view.findViewById(R.id.degreeEt1)),
                                computeDecimalLimitMessage(
                                        view.findViewById(R.id.degreeEt1)))) {
                    // The focus check prevents feedback loops: showCoordinates calls setText on
                    // the other fields, which fires their watchers too, but those fields are
                    // unfocused and so do not convert again and overwrite the field being typed
                    // in.
                    if (isEditTextFocused(view.findViewById(R.id.degreeEt1))) {
                        applyDegreeField()
                    }
                }
            }
        })

        view.findViewById<EditText>(R.id.degreeEt2).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                if (SearchLatLngPresenter.verifyInput(view.findViewById(R.id.degreeEt2),
                                maxDegree,
                                0, computeMaxLimitMessage(
                                view.findViewById(R.id.degreeEt2)),
                                computeDecimalLimitMessage(
                                        view.findViewById(R.id.degreeEt2)))) {
                    // Editing either the degree or the minute of this pair reruns the same
                    // conversion, which reads both fields together each time.
                    if (isEditTextFocused(view.findViewById(R.id.degreeEt2))) {
                        applyDegreeMinuteField()
                    }
                }
            }
        })
        // Minutes are capped at 60 and may carry up to 4 decimals, matching the 4 digits
        // showCoordinates writes here.
        view.findViewById<EditText>(R.id.minuteEt2).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                if (SearchLatLngPresenter.verifyInput(view.findViewById(R.id.minuteEt2),
                                60,
                                4,
                                computeMaxLimitMessage(view.findViewById(R.id.minuteEt2)),
                                computeDecimalLimitMessage(
                                        view.findViewById(R.id.minuteEt2)))) {
                    if (isEditTextFocused(view.findViewById(R.id.minuteEt2))) {
                        applyDegreeMinuteField()
                    }
                }
            }
        })

        view.findViewById<EditText>(R.id.degreeEt3).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                if (SearchLatLngPresenter.verifyInput(view.findViewById(R.id.degreeEt3),
                                maxDegree,
                                0, computeMaxLimitMessage(
                                view.findViewById(R.id.degreeEt3)),
                                computeDecimalLimitMessage(
                                        view.findViewById(R.id.degreeEt3)))) {
                    if (isEditTextFocused(view.findViewById(R.id.degreeEt3))) {
                        // A change in any of the three fields of this group converts from all
                        // three together, so a half-filled triple is still parsed as a whole.
                        applyDegreeMinuteSecondField()
                    }
                }
            }
        })
        view.findViewById<EditText>(R.id.minuteEt3).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                if (SearchLatLngPresenter.verifyInput(view.findViewById(R.id.minuteEt3),
                                60,
                                0,
                                computeMaxLimitMessage(view.findViewById(R.id.minuteEt3)),
                                computeDecimalLimitMessage(
                                        view.findViewById(R.id.minuteEt3)))) {
                    if (isEditTextFocused(view.findViewById(R.id.minuteEt3))) {
                        applyDegreeMinuteSecondField()
                    }
                }
            }
        })
        // Seconds are the only part of the triple that accepts decimals, at most 2.
        view.findViewById<EditText>(R.id.secondEt3).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                if (SearchLatLngPresenter.verifyInput(view.findViewById(R.id.secondEt3),
                                60,
                                2,
                                computeMaxLimitMessage(view.findViewById(R.id.secondEt3)),
                                computeDecimalLimitMessage(
                                        view.findViewById(R.id.secondEt3)))) {
                    if (isEditTextFocused(view.findViewById(R.id.secondEt3))) {
                        applyDegreeMinuteSecondField()
                    }
                }
            }
        })
    }

    /**
     * Only the two hemisphere toggles are registered with this listener; any other view is
     * ignored.
     */
    override fun onClick(v: View) {
        if (v === view.findViewById<View>(R.id.checkTv1) || v === view.findViewById<View>(R.id.checkTv2)) {
            switchCoordinateType(v)
        }
    }

    /**
     * Clicking the toggle that is already selected does nothing. Otherwise the clicked one becomes
     * selected, the other is cleared and a toast names the new hemisphere. Field texts stay
     * unchanged; only the sign returned by decimalValue follows the selection.
     */
    private fun switchCoordinateType(v: View) {
        if (!v.isSelected) {
            if (v === view.findViewById<TextView>(R.id.checkTv1)) {
                view.findViewById<TextView>(R.id.checkTv1).isSelected = true
                view.findViewById<TextView>(R.id.checkTv2).isSelected = false
                ToastUtils.showToast(if (isLongitude) "已切换至东经值" else "已切换至北纬值")
            } else if (v === view.findViewById<TextView>(R.id.checkTv2)) {
                view.findViewById<TextView>(R.id.checkTv2).isSelected = true
                view.findViewById<TextView>(R.id.checkTv1).isSelected = false
                ToastUtils.showToast(if (isLongitude) "已切换至西经值" else "已切换至南纬值")
            }
        }
    }

    /**
     * Both the watchers and showCoordinates rely on this to tell which field the user is currently
     * editing.
     */
    fun isEditTextFocused(et: EditText): Boolean {
        return et.isFocused
    }

    // 十进制度数, 选中 W/S 时取负值
    val decimalValue: Double?
        get() {
            // Reads only the decimal degree field, so the other groups matter only after their
            // conversion has been written there. Empty text gives null; text that fails to parse
            // is logged and also gives null. Example: "12.5" with the second toggle selected
            // returns -12.5.
            var result: Double? = null
            val input = view.findViewById<EditText>(R.id.degreeEt1).text.toString()
            if (!TextUtils.isEmpty(input)) {
                try {
                    result = java.lang.Double.valueOf(input)
                    if (view.findViewById<TextView>(R.id.checkTv2).isSelected) {
                        result = -result!!
                    }
                } catch (e: NumberFormatException) {
                    LogUtils.error("LatLngUI", e.message)
                }

            }
            return result
        }

    /**
     * Converts from the decimal field alone; that field is focused here, so showCoordinates leaves
     * its text as typed.
     */
    private fun applyDegreeField() {
        val degrees = SearchLatLngPresenter.parseLatLng(view.findViewById<EditText>(R.id.degreeEt1).editableText)
        showCoordinates(SearchLatLngPresenter.fromDegrees(degrees))
    }

    /**
     * Both fields of the pair are parsed together, so editing one combines it with the current
     * value of the other.
     */
    private fun applyDegreeMinuteField() {
        val degrees = SearchLatLngPresenter.parseLatLng(view.findViewById<EditText>(R.id.degreeEt2).editableText)
        val minutes = SearchLatLngPresenter.parseLatLng(view.findViewById<EditText>(R.id.minuteEt2).editableText)
        showCoordinates(SearchLatLngPresenter.fromDegreesMinutes(degrees, minutes))
    }

    private fun applyDegreeMinuteSecondField() {
        val degrees = SearchLatLngPresenter.parseLatLng(view.findViewById<EditText>(R.id.degreeEt3).editableText)
        val minutes = SearchLatLngPresenter.parseLatLng(view.findViewById<EditText>(R.id.minuteEt3).editableText)
        val seconds = SearchLatLngPresenter.parseLatLng(view.findViewById<EditText>(R.id.secondEt3).editableText)
        showCoordinates(SearchLatLngPresenter.fromDegreesMinutesSeconds(degrees, minutes, seconds))
    }

    /**
     * The converted values arrive in MapRegion fields. decimalDegrees holds the decimal degrees,
     * dmDegrees and dmMinutes hold the degree/minute pair, and dmsDegrees, dmsMinutes and
     * dmsSeconds hold the degree/minute/second triple.
     */
    private fun showCoordinates(coords: MapRegion) {
        // Each field is skipped while focused so the user's text and cursor are not replaced
        // mid-typing. The digit counts here match the decimal limits each field's watcher passes
        // to verifyInput.
        if (!isEditTextFocused(view.findViewById(R.id.degreeEt1))) {
            view.findViewById<EditText>(R.id.degreeEt1).setText(FormatUtils.formatOptionalDecimals(coords.decimalDegrees, 6))
        }
        if (!isEditTextFocused(view.findViewById(R.id.degreeEt2))) {
            view.findViewById<EditText>(R.id.degreeEt2).setText(FormatUtils.formatOptionalDecimals(coords.dmDegrees, 0))
        }
        if (!isEditTextFocused(view.findViewById(R.id.minuteEt2))) {
            view.findViewById<EditText>(R.id.minuteEt2).setText(FormatUtils.formatOptionalDecimals(coords.dmMinutes, 4))
        }

        if (!isEditTextFocused(view.findViewById(R.id.degreeEt3))) {
            view.findViewById<EditText>(R.id.degreeEt3).setText(FormatUtils.formatOptionalDecimals(coords.dmsDegrees, 0))
        }
        if (!isEditTextFocused(view.findViewById(R.id.minuteEt3))) {
            view.findViewById<EditText>(R.id.minuteEt3).setText(FormatUtils.formatOptionalDecimals(coords.dmsMinutes, 0))
        }
        if (!isEditTextFocused(view.findViewById(R.id.secondEt3))) {
            view.findViewById<EditText>(R.id.secondEt3).setText(FormatUtils.formatOptionalDecimals(coords.dmsSeconds, 2))
        }
    }

    /**
     * Chooses the over-range message by field group. The three degree fields use the longitude or
     * latitude message according to mode, both minute fields share one message, and the second
     * field has its own. Any other EditText gets an empty string. Every message is formatted with
     * argument 0.
     */
    private fun computeMaxLimitMessage(editText: EditText): String {
        if (editText === view.findViewById<EditText>(R.id.degreeEt1)
                || editText === view.findViewById<EditText>(R.id.degreeEt2)
                || editText === view.findViewById<EditText>(R.id.degreeEt3)) {
            return if (isLongitude) {
                getFormattedString(R.string.vyg__search_lng_max_limit, 0)
            } else {
                getFormattedString(R.string.vyg__search_lat_max_limit, 0)
            }
        } else if (editText === view.findViewById<EditText>(R.id.minuteEt2)
                || editText === view.findViewById<EditText>(R.id.minuteEt3)) {
            return getFormattedString(R.string.vyg__search_minute_max_limit, 0)
        } else if (editText === view.findViewById<EditText>(R.id.secondEt3)) {
            return getFormattedString(R.string.vyg__search_second_max_limit, 0)
        }
        return ""
    }

    /**
     * Only the three fields that accept decimals get a message, with 6, 4 or 2 places.
     * Whole-number fields (degreeEt2, degreeEt3, minuteEt3) get an empty string, since their
     * watchers allow 0 decimals.
     */
    private fun computeDecimalLimitMessage(editText: EditText): String {
        if (editText === view.findViewById<EditText>(R.id.degreeEt1)) {
            return getFormattedString(R.string.vyg__search_decimal_limit, 6)
        } else if (editText === view.findViewById<EditText>(R.id.minuteEt2)) {
            return getFormattedString(R.string.vyg__search_decimal_limit, 4)
        } else if (editText === view.findViewById<EditText>(R.id.secondEt3)) {
            return getFormattedString(R.string.vyg__search_decimal_limit, 2)
        }
        return ""
    }

    /**
     * 获取字符串资源
     *
     * @param id       字符串资源 ID
     * @param argument 参数
     * @return 字符串资源
     */
    private fun getFormattedString(id: Int, argument: Int): String {
        // Fills the resource's format with the single integer argument through the panel view's
        // Resources.
        return view.resources.getString(id, argument)
    }
}
