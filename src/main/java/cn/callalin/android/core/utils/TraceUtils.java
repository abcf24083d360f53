package cn.callalin.android.core.utils;

/** Trace lines of a flow, written to the log under their tag. */
public class TraceUtils {

    public static void trace(String tag, String msg) {
        LogUtils.info(tag, msg);
    }
}
