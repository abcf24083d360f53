/*
 * Picks a start mode from the holder's two flags. A null holder or neither flag gives LoadingMode;
 * only the first gives ResumeMode on firstRoute. Only the second gives NewRouteMode on
 * secondRoute, and both give RecoverMode with firstRoute as the recording and secondRoute as the
 * pending route.
 */
package cn.callalin.android.voyager.lib.business.record2.start;

import cn.callalin.android.voyager.lib.business.record2.ui.RecordRouteHolder;

public class StartModeFactory {
    public static RecordStartMode create(RecordRouteHolder info) {
        if (info == null) {
            return new LoadingMode();
        } else if (!info.firstFlag && !info.secondFlag) {
            return new LoadingMode();
        } else if (info.firstFlag && !info.secondFlag) {
            return new ResumeMode(info.firstRoute);
        } else if (!info.firstFlag && info.secondFlag) {
            return new NewRouteMode(info.secondRoute);
        } else if (info.firstFlag && info.secondFlag) {
            return new RecoverMode(info.firstRoute, info.secondRoute);
        }
        return null;
    }
}
