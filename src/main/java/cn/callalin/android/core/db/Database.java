package cn.callalin.android.core.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.List;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.FileUtils;

/**
 * A Db made by a DatabaseBuilder: on first open the builder's init script (an asset) runs, and on a
 * version change the upgrade callback does. Tables and columns follow the entity classes as in Db.
 */
public class Database extends Db {

    public interface UpgradeCallback {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    Database(String name, int version, final String initSqlPath, final UpgradeCallback upgradeCallback) {
        super(name, version);
        // Opening once here runs onCreate or onUpgrade and stores the version, so Db's own helper
        // finds the file already at this version.
        new SQLiteOpenHelper(CallalinConfig.getContext(), name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                String text = initSqlPath == null ? null : FileUtils.readAssetText(initSqlPath);
                if (!TextUtils.isEmpty(text)) {
                    for (String statement : text.split(";")) {
                        if (!TextUtils.isEmpty(statement.trim())) {
                            db.execSQL(statement.trim());
                        }
                    }
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (upgradeCallback != null) {
                    upgradeCallback.onUpgrade(db, oldVersion, newVersion);
                }
            }
        }.getWritableDatabase().close();
    }

    public <T extends IdEntity> T load(Class<T> clazz, long id) {
        return queryFirst(clazz, SqlQuery.create("select * from " + tableName(clazz) + " where _id = ?", String.valueOf(id)));
    }

    public int update(Class<? extends IdEntity> clazz, ContentValues values, long id) {
        return updateValues(clazz, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public int delete(IdEntity entity) {
        return delete(entity.getClass(), entity.getId());
    }

    public void insertAll(List<? extends IdEntity> entities) {
        for (IdEntity entity : entities) {
            insert(entity);
        }
    }
}
