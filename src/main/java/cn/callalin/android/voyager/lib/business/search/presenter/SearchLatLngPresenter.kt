/*
 * Converts coordinates between decimal degrees, degrees with minutes, and degrees with minutes and
 * seconds, and checks coordinate text typed into an EditText. Each from builder fills all six
 * MapRegion fields from the form the user entered, so the three forms describe the same value.
 * parseLatLng reads the field as a Double. verifyInput uses it to apply a leading-zero rule, an
 * upper bound and a decimal-place limit, rewriting the field and returning false whenever the text
 * had to change.
 */
package cn.callalin.android.voyager.lib.business.search.presenter

import android.text.Editable
import android.widget.EditText
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.voyager.lib.util.ToastUtils

object SearchLatLngPresenter {

    @JvmStatic
    fun fromDegrees(degrees: Double): MapRegion {
        // Splits decimal degrees into parts. With 30.5, decimalDegrees is 30.5, dmDegrees and
        // dmsDegrees are 30.0, dmMinutes is 30.0 minutes, dmsMinutes is 30.0 and dmsSeconds is 0.0
        // seconds.
        return MapRegion().apply {
            this.decimalDegrees = degrees
            // toInt truncates toward zero. For -30.5 this gives dmDegrees -30.0 and dmMinutes
            // -30.0, so for negative input the minutes and seconds carry the sign too.
            this.dmDegrees = degrees.toInt().toDouble()
            this.dmMinutes = (degrees - dmDegrees) * 60
            this.dmsDegrees = dmDegrees
            this.dmsMinutes = dmMinutes.toInt().toDouble()
            this.dmsSeconds = (dmMinutes - dmsMinutes) * 60
        }
    }

    @JvmStatic
    fun fromDegreesMinutes(degrees: Double, minutes: Double): MapRegion {
        return MapRegion().apply {
            // With 30 and 30.5, decimalDegrees is 30.508333…, dmMinutes is 30.5, dmsMinutes is 30.0
            // and dmsSeconds is 30.0.
            this.decimalDegrees = degrees + minutes / 60
            this.dmDegrees = degrees
            this.dmMinutes = minutes
            this.dmsDegrees = dmDegrees
            // Only the whole minutes go into dmsMinutes; the fraction becomes seconds. For
            // example, 15.75 minutes gives 15 minutes and 45 seconds.
            this.dmsMinutes = minutes.toInt().toDouble()
            this.dmsSeconds = (dmMinutes - dmsMinutes) * 60
        }
    }

    @JvmStatic
    fun fromDegreesMinutesSeconds(degrees: Double, minutes: Double, seconds: Double): MapRegion {
        return MapRegion().apply {
            // With 30, 15 and 36, decimalDegrees is 30.26, dmMinutes is 15.6, dmsMinutes is 15 and
            // dmsSeconds is 36.
            this.decimalDegrees = degrees + minutes / 60 + seconds / 3600
            // The inputs are taken as given, with no carrying. With 75 seconds, dmsSeconds stays
            // 75 and dmMinutes gains 1.25.
            this.dmDegrees = degrees
            this.dmMinutes = minutes + seconds / 60
            this.dmsDegrees = degrees
            this.dmsMinutes = minutes
            this.dmsSeconds = seconds
        }
    }

    @JvmStatic
    fun parseLatLng(s: Editable): Double {
        // Text that is not a number, including empty text, is logged and read as 0.0.
        var number = 0.0
        val inputText = s.toString()
        try {
            number = inputText.toDouble()
        } catch (e: NumberFormatException) {
            LogUtils.error("SearchLatLngPresenter", e.message)
        }
        return number
    }

    @JvmStatic
    fun verifyInput(et: EditText, height: Int, length: Int, maxLimitTip: String, decimalLimitTip: String): Boolean {
        var result = true
        val s = et.editableText.toString()
        val number: Double

        // Removes one leading zero that is not followed by a dot. For example, "05" becomes "5"
        // and "00" becomes "0", while "0.5" is left alone.
        if (s.startsWith("0") && !s.startsWith("0.") && s.length > 1) {
            val newStr = s.substring(1, s.length)
            et.setText(newStr)
            et.setSelection(newStr.length)
            result = false
            return result
        }

        number = SearchLatLngPresenter.parseLatLng(et.editableText)
        // Only the upper bound is checked. With height 90, "95" is replaced by "0", the cursor is
        // placed after it, and maxLimitTip is shown.
        if (number > height) {
            et.setText("0")
            et.setSelection(1)
            ToastUtils.showToast(maxLimitTip)
            result = false
            return result
        }

        try {
            if (s.contains(".")) {
                // With length 2 and "12.3456", the dot is at index 2 and 7 - 1 - 2 = 4 digits
                // follow it. That is more than 2, so the text is cut to index 5, giving "12.34",
                // and decimalLimitTip is shown.
                if (s.length - 1 - s.indexOf(".") > length) {
                    val newStr = s.subSequence(0, s.indexOf(".") + length + 1).toString()
                    et.setText(newStr)
                    et.setSelection(newStr.length)
                    et.setSelection(newStr.length)
                    ToastUtils.showToast(decimalLimitTip)
                    result = false
                    return result
                }
            }
        } catch (e: Exception) {
            LogUtils.debug("SearchLatLngPresenter", e.message)
        }

        return result
    }
}
