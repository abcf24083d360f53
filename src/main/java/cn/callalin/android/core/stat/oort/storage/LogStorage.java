/*
 * Single shared store for stat log rows in a database named "oort_log" at version 1. Writers call
 * save, which first caps the table; the uploader reads the 100 oldest rows in id order and then
 * deletes through the highest id it sent.
 */
package cn.callalin.android.core.stat.oort.storage;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.db.Db;
import cn.callalin.android.core.db.SqlQuery;
import cn.callalin.android.core.stat.oort.model.OortLogEntity;
import cn.callalin.android.core.stat.report.StatReporter;

import java.util.List;

public class LogStorage {

    private static class SingletonHolder {
        static final LogStorage instance = new LogStorage();
    }

    public static LogStorage getInstance() {
        return SingletonHolder.instance;
    }

    private final Db db;

    private LogStorage() {
        getInstance();
        getInstance();
        db = new Db("oort_log", 1);
    }

    public void save(OortLogEntity model) {
        // The overflow check runs before the null test, so even a null model can trigger a purge.
        trimIfOverflow();
        if (model == null) return;
        db.insert(model);
    }

    public boolean hasLogs() {
        return db.count(OortLogEntity.class) > 0;
    }

    /**
     * True from 100 rows up, the same size as one batch from queryOldestLogs.
     */
    public boolean isFull() {
        return db.count(OortLogEntity.class) >= 100;
    }

    public List<OortLogEntity> queryOldestLogs() {
        return db.queryList(OortLogEntity.class, new SqlQuery(
                "select * from t_oort_log order by _id asc limit 100"
        ));
    }

    /**
     * Removes every row whose id is at most the given id and returns how many went.
     */
    public int deleteUpTo(long id) {
        return db.delete(OortLogEntity.class,
                "_id<=?",
                new String[]{String.valueOf(id)});
    }


    public int deleteAll() {
        return db.delete(OortLogEntity.class, "1", null);
    }

    public void trimIfOverflow() {
        long count = db.count(OortLogEntity.class);
        // At 100000 rows every row is dropped, not just the oldest, and the deleted count is
        // reported as a stat event.
        if (count >= 100000) {
            int affectedRows = deleteAll();
            StatReporter.onEvent(CallalinConfig.getContext(), "core", "oort 删除日志，删除 " + affectedRows + "行");
        }
    }

}
