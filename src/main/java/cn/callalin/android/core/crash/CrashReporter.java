package cn.callalin.android.core.crash;

import android.content.Context;

import cn.callalin.android.core.utils.LogUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/** Writes a crash's stack trace to a file in the app's crash folder. */
public class CrashReporter {

    private final File dir;

    public CrashReporter(Context context) {
        dir = new File(context.getFilesDir(), "crash");
    }

    public void report(Thread thread, Throwable throwable) {
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            File file = new File(dir, "crash-" + System.currentTimeMillis() + ".txt");
            try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
                writer.println("thread: " + thread.getName());
                throwable.printStackTrace(writer);
            }
        } catch (Exception e) {
            LogUtils.debug("CrashReporter", e);
        }
    }
}
