/*
 * Holds the single download database, opened under a fixed name at schema version 3, and built
 * lazily on first use through a holder class.
 */
package cn.callalin.android.download;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.db.Db;

/**
 * 数据库辅助操作类
 */
public class DownloadDatabase extends Db {

    private static boolean initialized;

    /**
     * Construction is only scheduled once, on the shared task executor, so the first caller
     * doesn't wait for the database to open; later calls do nothing.
     */
    public static synchronized void initialize() {
        if (!initialized) {
            initialized = true;
            // 预先初始化数据库
            CallalinConfig.executeTask(new Runnable() {
                @Override
                public void run() {
                    DownloadDatabase.getInstance();
                }
            });
        }
    }

    public static synchronized DownloadDatabase getInstance() {
        return DownloadDatabase.InstanceHolder.instance;
    }

    private static class InstanceHolder {
        static DownloadDatabase instance = new DownloadDatabase();
    }

    public DownloadDatabase() {
        super("downloadmanager", 3);
    }

}
