/*
 * Holds the app's single Database instance, named "voyager.db" and built once on first access. The
 * setup gives the database version, an init script from assets and DbUpgradeCallback for schema
 * upgrades. Every DAO reaches the database through getInstance().getDatabase().
 */
package cn.callalin.android.voyager.lib.framework.db;

import cn.callalin.android.core.db.Database;
import cn.callalin.android.core.db.DatabaseBuilder;

import java.io.File;

public class VygDatabaseManager {

    /**
     * The field is volatile so that double-checked locking publishes a fully built manager to
     * other threads.
     */
    private static volatile VygDatabaseManager instance;
    private Database database;

    // 获取单例对象
    public static final VygDatabaseManager getInstance() {
        // The first check avoids locking once the instance exists. The second check, made inside
        // the lock, stops two threads that both saw null from building two databases.
        if (instance == null) {
            synchronized (VygDatabaseManager.class) {
                if (instance == null) {
                    instance = new VygDatabaseManager();
                }
            }
        }
        return instance;
    }

    private VygDatabaseManager() {
        // The database is built in the constructor, so the first getInstance call pays the cost of
        // opening or creating it.
        DatabaseBuilder builder = new DatabaseBuilder();
        // 数据库名称
        builder.setDbName("voyager.db");
        // 数据库版本
        builder.setDbVersion(17);
        // 初始化添加默认数据脚本
        builder.setInitSqlPath("db" + File.separator + "create" + File.separator + "voyager_db_init.sql");
        // 数据库升级类，每次数据库升级都会触发onUpgrade()
        builder.setUpgradeCallback(new DbUpgradeCallback());
        database = builder.build();
    }

    public Database getDatabase() {
        return database;
    }
}
