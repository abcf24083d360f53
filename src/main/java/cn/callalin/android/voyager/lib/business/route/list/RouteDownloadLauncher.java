/*
 * Opens the route download list by launching FragmentContainerActivity with
 * RouteDownloadListFragment's class name and the state name "下载页".
 */
package cn.callalin.android.voyager.lib.business.route.list;

import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;

import kotlin.Metadata;

@Metadata
public final class RouteDownloadLauncher {

    public static final void openDownloadPage() {
        FragmentContainerActivity.launch(new FragmentContainerActivity.PageParam()
                .fragmentClass(RouteDownloadListFragment.class.getName())
                .stateName("下载页"));
    }
}
