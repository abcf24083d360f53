/*
 * No-argument callback that builds a FragmentContainerActivity intent hosting TrackListFragment
 * and starts it from the current activity for a result, with request code 100.
 */
package cn.callalin.android.voyager.lib.business.route.detail.fragment

import cn.callalin.android.core.result.ActivityResultHelper
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.business.trace.TrackListFragment

internal object OpenTraceListLambda : () -> Unit {
    override fun invoke() {
        val intent = FragmentContainerActivity.createIntent(
            CallalinConfig.getCurrentActivity(), FragmentContainerActivity.PageParam()
                .fragmentClass(TrackListFragment::class.java.name)
                .stateName("循迹列表")
        )
        // The 100 must stay equal to the code TraceResultCallback checks, or that callback ignores
        // the returned result.
        ActivityResultHelper.from(CallalinConfig.getCurrentActivity())
            .startActivityForResult(intent, 100, TraceResultCallback)
    }
}
