package cn.callalin.android.core.db;

/**
 * Collects the name, version, init script and upgrade callback of a Database.
 */
public class DatabaseBuilder {
    private String dbName;
    private int dbVersion = 1;
    private String initSqlPath;
    private Database.UpgradeCallback upgradeCallback;

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public void setDbVersion(int dbVersion) {
        this.dbVersion = dbVersion;
    }

    public void setInitSqlPath(String initSqlPath) {
        this.initSqlPath = initSqlPath;
    }

    public void setUpgradeCallback(Database.UpgradeCallback upgradeCallback) {
        this.upgradeCallback = upgradeCallback;
    }

    public Database build() {
        return new Database(dbName, dbVersion, initSqlPath, upgradeCallback);
    }
}
