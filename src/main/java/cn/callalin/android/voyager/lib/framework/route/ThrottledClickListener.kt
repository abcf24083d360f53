package cn.callalin.android.voyager.lib.framework.route

import android.view.View

class ThrottledClickListener(private val onClick: ()->Unit) : View.OnClickListener {

    private var lastClickTime: Long = 0L
    private var intervalMillis = 300

    // A second click within the interval fires onClick and resets the timer
    override fun onClick(v: View?) {
        var time = System.currentTimeMillis()
        if (time - lastClickTime <= intervalMillis) {
            // Zeroing the stamp means each trigger needs a fresh pair. Three clicks 200 ms apart
            // fire once.
            time = 0L
            onClick.invoke()
        }
        lastClickTime = time
    }
}
