/*
 * Records which of the app's processes the code runs in, by finding the current pid among
 * ActivityManager's running processes. updateProcessInfo must run first: until then
 * isMainProcess() is false and getProcessName() is null. The main process is the one whose name
 * equals the package name.
 */
package cn.callalin.android.core.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {

    private static boolean mainProcess;
    private static String processName;

    public static void updateProcessInfo(Context context) {
        int myPid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        // With a null or empty list, the previously recorded values are kept unchanged.
        if (CollectionUtils.isEmpty(runningAppProcesses)) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
            if (info.pid == myPid) {
                processName = info.processName;
                // For example, with package "com.example.app", the process "com.example.app" is
                // main and "com.example.app:push" is not.
                mainProcess = context.getPackageName().equals(processName);
                return;
            }
        }
    }

    public static boolean isMainProcess() {
        return mainProcess;
    }

    public static String getProcessName() {
        return processName;
    }

}
