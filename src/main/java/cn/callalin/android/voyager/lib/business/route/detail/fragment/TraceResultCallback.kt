package cn.callalin.android.voyager.lib.business.route.detail.fragment

import android.app.Activity
import android.content.Intent
import cn.callalin.android.core.result.ActivityResultCallback
import cn.callalin.android.voyager.lib.business.trace.TraceEvent
import de.greenrobot.event.EventBus

// Announces a trace change when the trace list (request code 100) returns OK
internal object TraceResultCallback : ActivityResultCallback {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only OK results for request code 100 are handled. The 100 must stay equal to the code
        // passed to startActivityForResult in OpenTraceListLambda.
        if (requestCode == 100 && Activity.RESULT_OK == resultCode) {
            val event = TraceEvent()
            EventBus.getDefault().post(event)
        }
    }
}
