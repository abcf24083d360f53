/*
 * Wraps android.util.Log with a process-wide minimum level. Each method logs only when its
 * priority is at or above that level and otherwise returns 0. The level starts at DEBUG for
 * debuggable builds and at ERROR otherwise, and setLevel can change it. In debuggable builds each
 * message is prefixed with the caller's file, line and method, found by walking the current stack.
 * Other builds pass the tag and message through unchanged.
 */
package cn.callalin.android.core.utils;

import android.util.Log;

import cn.callalin.android.core.config.CallalinConfig;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtils {

    private static class LevelHolder {
        /**
         * Holder idiom: the initial level is computed on first use of LevelHolder, not when
         * LogUtils loads. The field is volatile so getLevel sees a value set by another thread
         * without locking.
         */
        static volatile int level = CallalinConfig.isDebuggable() ? Log.DEBUG : Log.ERROR;
    }

    public static synchronized void setLevel(int level) {
        LevelHolder.level = level;
    }

    public static int getLevel() {
        return LevelHolder.level;
    }

    public static int verbose(String tag, String msg) {
        // Log priorities rise from VERBOSE (2) to ERROR (6). With the level at ERROR, a DEBUG call
        // tests 3 >= 6, which is false, so it returns 0 without printing.
        return Log.VERBOSE >= getLevel() ?
                printLog(Log.VERBOSE, tag, nonNullMessage(msg)) :
                0;
    }

    public static int debug(String tag, String msg) {
        return Log.DEBUG >= getLevel() ?
                printLog(Log.DEBUG, tag, nonNullMessage(msg)) :
                0;
    }

    public static int debug(String tag, Throwable tr) {
        return Log.DEBUG >= getLevel() ?
                printLog(Log.DEBUG, tag, getStackTraceString(tr)) :
                0;
    }

    public static int debug(String tag, String msg, Throwable tr) {
        return Log.DEBUG >= getLevel() ?
                printLog(Log.DEBUG, tag, nonNullMessage(msg) + '\n' + getStackTraceString(tr)) :
                0;
    }

    public static int info(String tag, String msg) {
        return Log.INFO >= getLevel() ?
                printLog(Log.INFO, tag, nonNullMessage(msg)) :
                0;
    }

    public static int warn(String tag, String msg) {
        return Log.WARN >= getLevel() ?
                printLog(Log.WARN, tag, nonNullMessage(msg)) :
                0;
    }

    public static int warn(String tag, String msg, Throwable tr) {
        return Log.WARN >= getLevel() ?
                printLog(Log.WARN, tag, nonNullMessage(msg) + '\n' + getStackTraceString(tr)) :
                0;
    }

    public static int error(String tag, String msg) {
        return Log.ERROR >= getLevel() ?
                printLog(Log.ERROR, tag, nonNullMessage(msg)) :
                0;
    }

    public static int error(String tag, String msg, Throwable tr) {
        return Log.ERROR >= getLevel() ?
                printLog(Log.ERROR, tag, nonNullMessage(msg) + '\n' + getStackTraceString(tr)) :
                0;
    }

    public static int info(String tag, String msg, Throwable tr) {
        return Log.INFO >= getLevel() ?
                printLog(Log.INFO, tag, nonNullMessage(msg) + '\n' + getStackTraceString(tr)) :
                0;
    }

    public static int warn(String tag, Throwable tr) {
        // A null Throwable gives the placeholder message and an empty stack trace.
        return warn(tag, nonNullMessage(tr == null ? null : tr.getMessage()), tr);
    }

    public static int error(String tag, Throwable tr) {
        return error(tag, nonNullMessage(tr == null ? null : tr.getMessage()), tr);
    }

    /**
     * This alias and the ones below only forward to the methods above, so level checks and
     * formatting are identical.
     */
    public static int e(String tag, String msg) {
        return error(tag, msg);
    }

    public static int errorWithThrowable(String tag, String msg, Throwable tr) {
        return error(tag, msg, tr);
    }

    public static int logException(String tag, Throwable tr) {
        return error(tag, tr);
    }

    public static int exception(String tag, Throwable tr) {
        return logException(tag, tr);
    }

    public static int logThrowable(String tag, String msg, Throwable tr) {
        return error(tag, msg, tr);
    }

    public static int log(String tag, String msg) {
        return debug(tag, msg);
    }

    /**
     * Returns Log.println's result, the number of bytes written.
     */
    private static int printLog(int level, String tag, String msg) {
        int result;
        if (CallalinConfig.isDebuggable()) {
            String[] logs = buildLogArgs(tag, msg);
            // logs[0] is the tag; the caller location is placed in front of the message.
            result = Log.println(level, logs[0], logs[1] + logs[2]);
        } else {
            result = Log.println(level, tag, msg);
        }
        return result;
    }

    /**
     * Returns the full printed stack trace, including causes, or "" for null.
     */
    public static String getStackTraceString(Throwable tr) {
        String result;
        if (tr == null) {
            result = "";
        } else {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            tr.printStackTrace(pw);
            result = sw.toString();
        }
        return result;
    }

    private static String nonNullMessage(String msg) {
        return msg == null ? "Log message can't be null." : msg;
    }

    /**
     * Returns {tag, location, message}. A null tag becomes the package name and a null message
     * becomes "null". If the stack walk fails, the location part stays empty.
     */
    public static String[] buildLogArgs(String tag, String msg) {
        // (fileName:line) #methodName : 
        StringBuilder sb = new StringBuilder();
        try {
            final StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            // The caller is the first frame outside this class after the frames of this class.
            StackTraceElement targetElement = null;
            boolean inThisClass = false;
            // Skips frames until the first LogUtils frame, then takes the next frame outside
            // LogUtils. For Activity.onCreate → debug → printLog → buildLogArgs, the first
            // LogUtils frame is buildLogArgs. printLog and debug are then passed over, and
            // onCreate is taken.
            for (StackTraceElement element : elements) {
                if (LogUtils.class.getName().equals(element.getClassName())) {
                    inThisClass = true;
                } else if (inThisClass) {
                    targetElement = element;
                    break;
                }
            }
            // If no such frame exists, targetElement is null; the resulting exception is caught
            // below and the location prefix stays empty.
            final String fileName = targetElement.getFileName();
            final String methodName = targetElement.getMethodName();
            final int line = targetElement.getLineNumber();
            sb.append("(").append(fileName).append(":").append(line).append(")")
                    .append(" #").append(methodName).append(" : ");
        } catch (Exception e) {
            e.printStackTrace();
        }

        tag = (tag == null) ? CallalinConfig.getPackageName() : tag;
        msg = (msg == null) ? "null" : msg;

        return new String[]{tag, sb.toString(), msg};
    }
}
