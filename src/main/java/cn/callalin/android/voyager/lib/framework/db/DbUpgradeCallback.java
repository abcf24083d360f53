/*
 * Runs the SQL upgrade scripts stored in assets, one script for each version step, when the
 * database reports a version rise. All steps share a single transaction, so they are kept together
 * or rolled back together. Each script is split on semicolons and run one statement at a time.
 */
package cn.callalin.android.voyager.lib.framework.db;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.callalin.android.core.db.Database;
import cn.callalin.android.core.utils.FileUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

import java.io.File;

public class DbUpgradeCallback implements Database.UpgradeCallback {

    /**
     * Relative asset path prefix, for example "db/upgrade/voyager_upgrade_" where the separator is
     * "/". The version number and ".sql" are appended to it.
     */
    private static final String upgradeSqlPrefix = "db" + File.separator + "upgrade" + File.separator + "voyager_upgrade_";

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // 开启事务
            db.beginTransaction();
            // 升级数据库
            for (int i = oldVersion + 1; i <= newVersion; i++) {
                String text = FileUtils.readAssetText(upgradeSqlPrefix + i + ".sql");
                if (!StringUtils.isEmpty(text)) {
                    String[] items = text.split(";");
                    for (String item : items) {
                        item = item.trim();
                        if (!TextUtils.isEmpty(item)) {
                            // A statement that throws is skipped, and the remaining statements
                            // still run inside the same transaction.
                            try {
                                db.execSQL(item.replaceAll("\\n", ""));
                            } catch (Exception ignore) {
                            }
                        }
                    }
                }
            }
            // 设置事务为成功，将修改持久到数据库
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // An exception that reaches this point skips setTransactionSuccessful, so
            // endTransaction in the finally block rolls back every step.
            LogUtils.debug("VygDBUpdateCallback", e);
        } finally {
            // 结束事务
            db.endTransaction();
        }
    }
}
