package cn.callalin.android.core.utils;

import cn.callalin.android.core.config.CallalinConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Appends log lines to logs/<tag>.log in the app's files directory. */
public class FileLogUtils {

    public static synchronized void write(String tag, String msg) {
        File dir = new File(CallalinConfig.getContext().getFilesDir(), "logs");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(dir, tag + ".log"), true)) {
            writer.write(System.currentTimeMillis() + " " + msg + "\n");
        } catch (IOException e) {
            LogUtils.debug("FileLogUtils", e);
        }
    }
}
