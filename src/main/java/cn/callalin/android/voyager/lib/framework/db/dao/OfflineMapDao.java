/*
 * Stores and loads downloaded offline map records in the t_offline_map table through the shared
 * database. Private converters map between the OfflineMap model and the OfflineMapEntity row,
 * turning status enums into ints and storing the region's points as a JSON string. New rows get
 * their generated id written back into model.localId, and saveOrUpdate uses that id to decide
 * between insert and update. Writers are synchronized on the singleton. The query methods are not
 * synchronized and return null rather than an empty list when no rows match.
 */
package cn.callalin.android.voyager.lib.framework.db.dao;

import android.content.ContentValues;

import cn.callalin.android.core.db.SqlQuery;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.voyager.lib.business.offline.model.OfflineMap;
import cn.callalin.android.voyager.lib.framework.db.VygDatabaseManager;
import cn.callalin.android.voyager.lib.framework.db.po.OfflineMapEntity;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class OfflineMapDao {

    private static final String TAG = OfflineMapDao.class.getSimpleName();

    public static OfflineMapDao getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class is loaded only on the first getInstance call, which gives lazy, thread-safe
     * creation without explicit locking.
     */
    private static final class SingletonHolder {
        private static final OfflineMapDao instance = new OfflineMapDao();
    }

    private OfflineMapDao() {
    }

    /**
     * Depends on the database's insert setting the generated id on the entity, which is then
     * copied back into the model.
     */
    public synchronized long insert(OfflineMap model) {
        OfflineMapEntity item = toEntity(model);
        VygDatabaseManager.getInstance().getDatabase().insert(item);
        model.localId = item.getId();
        return item.getId();
    }

    /**
     * Ids of zero or less are ignored, because they cannot belong to a stored row.
     */
    public void deleteById(long localIdBig) {
        if (localIdBig > 0) {
            VygDatabaseManager.getInstance().getDatabase().delete(OfflineMapEntity.class, localIdBig);
        }
    }

    /**
     * 获取所有离线地图数据
     */
    public List<OfflineMap> findAll() {
        // Rows come newest first, assuming _id grows with each insert.
        List<OfflineMapEntity> itemList = VygDatabaseManager.getInstance().getDatabase().queryList(OfflineMapEntity.class,
                SqlQuery.create("select * from t_offline_map order by _id desc"));
        // Callers must handle null: it is returned when the table is empty.
        List<OfflineMap> models = null;
        if (!CollectionUtils.isEmpty(itemList)) {
            models = new ArrayList<>();
            for (OfflineMapEntity item : itemList) {
                models.add(toModel(item));
            }
        }
        return models;
    }

    /**
     * 获取未下载完成的任务
     */
    public List<OfflineMap> findUnfinished() {
        // Selects rows whose stored status int is below Complete's value and is not Pausing's
        // value. This relies on TaskStatus.toInt ordering the states in progress order. Like
        // findAll, it returns null when nothing matches.
        List<OfflineMapEntity> itemList = VygDatabaseManager.getInstance().getDatabase().queryList(OfflineMapEntity.class,
                SqlQuery.create("select * from t_offline_map where download_status < "
                        + TaskStatus.toInt(TaskStatus.Complete)
                        + " and download_status != "
                        + TaskStatus.toInt(TaskStatus.Pausing)));
        List<OfflineMap> models = null;
        if (!CollectionUtils.isEmpty(itemList)) {
            models = new ArrayList<>();
            for (OfflineMapEntity item : itemList) {
                models.add(toModel(item));
            }
        }
        return models;
    }

    /**
     * 新增/更新
     */
    public synchronized void saveOrUpdate(OfflineMap model) {
        // A localId of 0 marks a model that has never been stored. An update writes only
        // download_status and progress, so other changed fields are not saved by this path.
        if (model.localId == 0) {
            // 本地主键为空，新增
            insert(model);
        } else {
            // 更新
            ContentValues values = new ContentValues();
            values.put("download_status", TaskStatus.toInt(model.downloadStatus));
            values.put("progress", model.progress);
            VygDatabaseManager.getInstance().getDatabase().update(OfflineMapEntity.class, values, model.localId);
        }
    }

    /**
     * 更新地图名称
     */
    public synchronized void updateName(OfflineMap model) {
        // Models without a stored id are ignored. Only the name column changes.
        if (model.localId != 0l) {
            ContentValues values = new ContentValues();
            values.put("name", model.name);
            VygDatabaseManager.getInstance().getDatabase().update(OfflineMapEntity.class, values, model.localId);
        }
    }

    public synchronized void deleteAll() {
        // Since generated ids start above zero, the condition _id>0 matches every row.
        VygDatabaseManager.getInstance().getDatabase().delete(OfflineMapEntity.class, "_id>?", new String[]{"0"});
    }

    /**
     * OfflineMap -> OfflineMapEntity
     */
    private OfflineMapEntity toEntity(OfflineMap model) {
        OfflineMapEntity item = new OfflineMapEntity();
        // 本地主键
        item.setId(model.localId);
        // 下载任务ID
        item.downloadId = model.downloadId;
        // 离线地图名称
        item.name = model.name;
        // 离线地图文件大小
        item.size = model.size;
        // 下载进度
        item.progress = model.progress;
        // 下载状态
        item.downloadStatus = TaskStatus.toInt(model.downloadStatus);
        // 离线地图参数信息
        item.minLevel = model.minLevel;
        item.maxLevel = model.maxLevel;
        item.topLeftLat = model.topLeftLat;
        item.topLeftLng = model.topLeftLng;
        item.bottomRightLat = model.bottomRightLat;
        item.bottomRightLng = model.bottomRightLng;
        // 离线地图描述点
        try {
            // If serialization throws, the error is logged and the entity is returned without its
            // points set.
            item.points = JSON.toJSONString(model.points);
        } catch (Exception e) {
            LogUtils.error(TAG, e.toString());
        }
        return item;
    }

    /**
     * OfflineMapEntity -> OfflineMap
     */
    private OfflineMap toModel(OfflineMapEntity item) {
        OfflineMap model = new OfflineMap();
        // 本地主键
        model.localId = item.getId();
        // 下载任务ID
        model.downloadId = item.downloadId;
        // 离线地图名称
        model.name = item.name;
        // 离线地图文件大小
        model.size = item.size;
        // 下载进度
        model.progress = item.progress;
        // 下载状态
        model.downloadStatus = TaskStatus.toEnum(item.downloadStatus);
        // 离线地图参数信息
        model.minLevel = item.minLevel;
        model.maxLevel = item.maxLevel;
        model.topLeftLat = item.topLeftLat;
        model.topLeftLng = item.topLeftLng;
        model.bottomRightLat = item.bottomRightLat;
        model.bottomRightLng = item.bottomRightLng;
        // 离线地图描述点
        try {
            // A parse failure is logged and the code falls through to the null check below.
            model.points = JSON.parseArray(item.points, VygLatLng.class);
        } catch (Exception e) {
            LogUtils.error(TAG, e.toString());
        }
        // With no stored points, the bounding box corners are used instead: top-left, top-right,
        // bottom-right, bottom-left. For example, top-left (40, 116) and bottom-right (39, 117)
        // give (40,116), (40,117), (39,117), (39,116).
        if (model.points == null) {
            model.points = new ArrayList<>();
            model.points.add(new VygLatLng(model.topLeftLat, model.topLeftLng));
            model.points.add(new VygLatLng(model.topLeftLat, model.bottomRightLng));
            model.points.add(new VygLatLng(model.bottomRightLat, model.bottomRightLng));
            model.points.add(new VygLatLng(model.bottomRightLat, model.topLeftLng));
        }
        return model;
    }
}
