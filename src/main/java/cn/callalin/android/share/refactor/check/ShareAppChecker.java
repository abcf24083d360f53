package cn.callalin.android.share.refactor.check;

import android.content.pm.PackageManager;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.share.refactor.ShareManager;
import cn.callalin.android.share.refactor.exceptions.IllegalParamsException;
import cn.callalin.android.share.refactor.exceptions.UnInstallSpecifiedPackageException;

import java.util.Arrays;

/**
 * Checks made before a share is handed to a channel.
 */
public class ShareAppChecker {

    /**
     * ShareManager must have been attached.
     */
    public static void checkState() {
        if (!ShareManager.getInstance().isInitialized()) {
            throw new IllegalStateException("ShareManager is not attached");
        }
    }

    public static void checkParams(ShareManager.Params params) {
        if (params == null || params.getChannel() == null || params.getType() == null) {
            throw new IllegalParamsException("share params need a channel and a type");
        }
    }

    /**
     * Passes when any one of the packages is installed.
     */
    public static void checkInstalled(String... packageNames) throws UnInstallSpecifiedPackageException {
        PackageManager manager = CallalinConfig.getContext().getPackageManager();
        for (String packageName : packageNames) {
            try {
                manager.getPackageInfo(packageName, 0);
                return;
            } catch (PackageManager.NameNotFoundException e) {
                // try the next one
            }
        }
        throw new UnInstallSpecifiedPackageException("not installed: " + Arrays.toString(packageNames));
    }
}
