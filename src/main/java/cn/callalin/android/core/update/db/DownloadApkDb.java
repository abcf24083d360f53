package cn.callalin.android.core.update.db;

import cn.callalin.android.core.db.Db;

/** The database of downloaded update packages (table t_download_apk). */
public class DownloadApkDb extends Db {

    private static DownloadApkDb instance;

    private DownloadApkDb() {
        super("core_download_apk.db", 1);
    }

    public static synchronized DownloadApkDb getInstance() {
        if (instance == null) {
            instance = new DownloadApkDb();
        }
        return instance;
    }
}
