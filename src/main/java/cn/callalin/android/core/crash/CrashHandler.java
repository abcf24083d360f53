package cn.callalin.android.core.crash;

import android.content.Context;

/** Records an uncaught exception with the reporter, then hands it to the handler it replaced. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final CrashReporter reporter;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context context, CrashReporter reporter, Thread.UncaughtExceptionHandler defaultHandler) {
        this.reporter = reporter;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        reporter.report(thread, throwable);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
