/*
 * Gives empty bodies for all three TextWatcher callbacks, so the panel's watchers override only
 * afterTextChanged.
 */
package cn.callalin.android.voyager.lib.business.search.latlng

import android.text.Editable
import android.text.TextWatcher

abstract class SimpleTextWatcher : TextWatcher {
    override fun afterTextChanged(s: Editable) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }
}
