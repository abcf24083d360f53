/*
 * Callback that sets one fixed hint text on the TextView it receives.
 */
package cn.callalin.android.voyager.lib.business.route.detail.fragment

import android.widget.TextView

internal object RecordHintTextLambda : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        textView.text = "多天行程可在这里续记"
    }
}
