package cn.callalin.android.core.config.db;

import cn.callalin.android.core.db.Db;

/** The database of the remote-config key counts (table t_remote_config). */
public class RemoteConfigDb extends Db {

    private static RemoteConfigDb instance;

    private RemoteConfigDb() {
        super("core_remote_config.db", 1);
    }

    public static synchronized RemoteConfigDb getInstance() {
        if (instance == null) {
            instance = new RemoteConfigDb();
        }
        return instance;
    }
}
