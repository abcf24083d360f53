/*
 * Runnable whose run() calls the subclass's execute() and catches any Exception, logging only its
 * message at debug level; Errors still propagate.
 */
package cn.callalin.android.voyager.lib.business.record2;

import cn.callalin.android.core.utils.LogUtils;

public abstract class CatchRunnable implements Runnable {
    @Override
    public final void run() {
        try {
            this.execute();
        } catch (Exception e) {
            LogUtils.debug("CatchRunnable", e.getMessage());
        }

    }

    public abstract void execute();
}
