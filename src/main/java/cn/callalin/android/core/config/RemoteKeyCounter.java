/*
 * Counts how often each remote config key is read, one row per key in t_remote_config, and uploads
 * those counts. recordKey keeps database writes off the main thread. upsertKeyCount and
 * removeSentCounts are synchronized on the class, so an increment and a subtraction never
 * interleave. uploadKeyCounts sends all rows as one JSON object. Only after a successful post does
 * it subtract the sent counts and mark the DayRunner done; otherwise the rows stay for a later
 * attempt.
 */
package cn.callalin.android.core.config;

import android.os.Looper;

import cn.callalin.android.core.config.db.RemoteConfigDb;
import cn.callalin.android.core.config.db.RemoteConfigEntity;
import cn.callalin.android.core.db.SqlQuery;
import cn.callalin.android.core.http.HttpParam;
import cn.callalin.android.core.task.TaskScheduler;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RemoteKeyCounter {

    static void recordKeyInternal(String key) {
        upsertKeyCount(key);
    }

    public static void recordKey(final String key) {
        if (StringUtils.isEmpty(key)) {
            return;
        }

        // On the main looper the database write is handed to CallalinConfig.executeTask; any other
        // thread writes directly.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            CallalinConfig.executeTask(new Runnable() {
                @Override
                public void run() {
                    recordKeyInternal(key);
                }
            });
        } else {
            upsertKeyCount(key);
        }
    }

    private static RemoteConfigEntity findKeyCount(RemoteConfigDb db, String key) {
        return db.queryFirst(RemoteConfigEntity.class,
                SqlQuery.create("select * from t_remote_config where remote_key = ?", key));
    }

    /**
     * The find and the update or insert run under one class lock, so two threads counting the same
     * key cannot both insert it or lose an increment. A row at 4 becomes 5, and an unseen key is
     * inserted with count 1.
     */
    private synchronized static void upsertKeyCount(String key) {
        RemoteConfigDb db = RemoteConfigDb.getInstance();

        RemoteConfigEntity entity = findKeyCount(db, key);

        if (entity != null) {
            entity.setRemoteKeyCount(entity.getRemoteKeyCount() + 1);
            db.update(entity);
        } else {
            entity = new RemoteConfigEntity();
            entity.setRemoteKey(key);
            entity.setRemoteKeyCount(1);
            db.insert(entity);
        }
    }

    /** Takes off only the counts that were sent, under the lock of upsertKeyCount, so keys counted meanwhile stay. */
    private synchronized static void removeSentCounts(List<RemoteConfigEntity> sent) {
        RemoteConfigDb db = RemoteConfigDb.getInstance();
        for (RemoteConfigEntity e : sent) {
            RemoteConfigEntity current = findKeyCount(db, e.getRemoteKey());
            if (current == null) {
                continue;
            }
            // If 7 were sent and 9 are stored now, 2 remain. If 7 or fewer are stored, the row is
            // deleted. A row that is already gone is skipped.
            if (current.getRemoteKeyCount() > e.getRemoteKeyCount()) {
                current.setRemoteKeyCount(current.getRemoteKeyCount() - e.getRemoteKeyCount());
                db.update(current);
            } else {
                db.delete("t_remote_config", "remote_key = ?", new String[]{e.getRemoteKey()});
            }
        }
    }

    public static void uploadKeyCounts() {
        final TaskScheduler.DayRunner runner =
                TaskScheduler.DayRunner.create(CallalinConfig.getContext(), "UploadRemoteConfigManger.dayRunnerName");
        // Skipped when the runner is null or reports it has already run today.
        if (runner != null && !runner.isDoneToday()) {
            CallalinConfig.executeTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        RemoteConfigDb db = RemoteConfigDb.getInstance();
                        List<RemoteConfigEntity> list = db.queryList(RemoteConfigEntity.class,
                                new SqlQuery("select * from t_remote_config"));
                        if (!CollectionUtils.isEmpty(list)) {
                            JSONObject jsonObject = new JSONObject();
                            for (RemoteConfigEntity e : list) {
                                // Each key becomes a JSON field, such as {"a":3,"b":1}, sent as
                                // the single countMap parameter.
                                jsonObject.put(e.getRemoteKey(), e.getRemoteKeyCount());
                            }
                            List<HttpParam> params = new ArrayList<HttpParam>();
                            params.add(new HttpParam("countMap", jsonObject.toString()));

                            RemoteConfigManager.RemoteConfigCache instance =
                                    RemoteConfigManager.RemoteConfigCache.getInstance();
                            if (instance.uploadCounts(params)) {
                                removeSentCounts(list);
                                // Marked only after a successful post, so a failed upload can run
                                // again on a later call.
                                runner.markDone();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception is logged, and the day stays unmarked.
                        LogUtils.debug("UploadRemoteConfigManger", e);
                    }
                }
            });
        }
    }
}
