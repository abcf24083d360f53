/*
 * Registers URL handlers with RouterFacade. One handler opens the settings fragment inside
 * FragmentContainerActivity; the other starts this app's own launcher activity. Both return true
 * to report the URL as handled, and VygApplication calls registerRoutes during main-process setup.
 */
package cn.callalin.android.voyager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.callalin.android.core.route.RouterFacade;
import cn.callalin.android.core.route.UrlRouter;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.setting.SettingFragment;

public class UrlRoutes {

    public static void registerRoutes() {
        RouterFacade.register("http://vyg.nav.callalin.cn/setting", new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                FragmentContainerActivity.launch(new FragmentContainerActivity.PageParam()
                        .fragmentClass(SettingFragment.class.getName()).stateName("设置页面"));
                return true;
            }
        });

        // 打开应用首页
        RouterFacade.register("https://voyager.nav.callalin.cn/homepage", new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                // The launch intent is looked up for this app's own package, so the home entry
                // point is reached without naming an activity class.
                Intent launchIntent = context.getApplicationContext()
                        .getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName());
                // A context that is not an Activity cannot start an activity without
                // FLAG_ACTIVITY_NEW_TASK. setFlags replaces any flags the launch intent already
                // carried.
                if (!(context instanceof Activity)) {
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(launchIntent);
                return true;
            }
        });
    }
}
