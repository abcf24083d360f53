/*
 * Data access for route points in t_vyg_point. Converters map VygPoint models to VygPointEntity
 * rows and back. Saves write generated ids back into the models, and toEntity also fills in the
 * model's user and images fields as a side effect. Points form a tree through pid, where 0 marks a
 * root, and belong to a route through rid. Queries select by owner, device, route or sync state,
 * and always exclude style -1 where that column is filtered. Mutating methods are mostly
 * synchronized on the singleton. Query results are never null lists, and single lookups return
 * null when nothing is found.
 */
package cn.callalin.android.voyager.lib.framework.db.dao;

import android.content.ContentValues;
import android.text.TextUtils;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.db.SqlQuery;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.business.route.RouteMediaHelper;
import cn.callalin.android.voyager.lib.framework.db.VygDatabaseManager;
import cn.callalin.android.voyager.lib.framework.db.po.VygPointEntity;
import cn.callalin.android.voyager.lib.framework.login.AccountHelper;
import cn.callalin.android.voyager.lib.framework.model.VygImage;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoadCondition;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo;
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PointDao {

    private static final String TAG = PointDao.class.getSimpleName();

    public static PointDao getInstance() {
        return SingletonHolder.instance;
    }

    private static final class SingletonHolder {
        private static final PointDao instance = new PointDao();
    }

    private PointDao() {
    }

    /**
     * 保存Point
     *
     * @param point 数据
     * @return 返回数据插入的id, 错误则为-1
     */
    public synchronized long save(VygPoint point) {
        // toEntity returns null only for a null point, which gives the -1 result. Otherwise the
        // generated id is copied back into point.localId.
        VygPointEntity item = toEntity(point);
        if (item == null) {
            return -1;
        }
        VygDatabaseManager.getInstance().getDatabase().insert(item);
        point.localId = item.getId();
        return item.getId();
    }

    /**
     * 更新Point: the whole row of the point's localId.
     *
     * @return point为空返回-1, 否则更新的行数
     */
    public synchronized int update(VygPoint point) {
        // Every column is overwritten from the model, matched by the entity id taken from
        // point.localId.
        VygPointEntity item = toEntity(point);
        if (item == null) {
            return -1;
        }
        return VygDatabaseManager.getInstance().getDatabase().update(item);
    }

    /**
     * 删除数据
     *
     * @return point为空返回-1
     */
    public synchronized int delete(VygPoint point) {
        VygPointEntity item = toEntity(point);
        if (item == null) {
            return -1;
        }
        return VygDatabaseManager.getInstance().getDatabase().delete(item);
    }

    /**
     * 保存List<VygPoint>列表
     */
    public synchronized void saveAll(List<VygPoint> currentRoutePointList) {
        // Null entries in the list are skipped when building the rows, so items can be shorter
        // than the input list.
        if (CollectionUtils.isEmpty(currentRoutePointList)) {
            return;
        }
        List<VygPointEntity> items = new ArrayList<>();
        for (VygPoint point : currentRoutePointList) {
            VygPointEntity item = toEntity(point);
            if (item != null) {
                items.add(item);
            }
        }
        VygDatabaseManager.getInstance().getDatabase().insertAll(items);
        // 更新本地ID
        for (int i = 0, j = 0; i < currentRoutePointList.size() && j < items.size(); i++) {
            if (currentRoutePointList.get(i) != null) {
                currentRoutePointList.get(i).localId = items.get(j++).getId();
            }
        }
    }

    /**
     * Only stored points are handled. Media files are removed whenever the delete returns a count
     * of zero or more, including when no row matched.
     */
    public void deleteWithFiles(VygPoint point) {
        if (point.localId > 0) {
            int count = VygDatabaseManager.getInstance().getDatabase().delete(VygPointEntity.class, point.localId);
            if (count > -1) {
                // 删除音频文件
                RouteMediaHelper.deleteMedia(point.audioUrl);
                // 删除图片文件
                if (CollectionUtils.isNotEmpty((Collection) point.imageList)) {
                    for (int i = 0; i < point.imageList.size(); i++) {
                        RouteMediaHelper.deleteMedia(point.imageList.get(i).detail);
                    }
                }
            }
        }
    }

    /**
     * 删除子点
     */
    public void deleteByPid(long pid) {
        // Removes every child point of the given parent. A pid of zero or less is ignored, so root
        // points are never matched by pid 0.
        if (pid > 0) {
            String[] args = {String.valueOf(pid)};
            VygDatabaseManager.getInstance().getDatabase().delete(VygPointEntity.class, "pid=?", args);
        }
    }

    /**
     * 删除路线下的点
     */
    public void deleteByRid(long rid) {
        // Removes all points of one route. A rid of zero or less is ignored.
        if (rid > 0) {
            String[] args = {String.valueOf(rid)};
            VygDatabaseManager.getInstance().getDatabase().delete(VygPointEntity.class, "rid=?", args);
        }
    }


    /**
     * 获取pointLocalId/pid指定的point
     */
    public synchronized VygPoint findByIdOrPid(long pointLocalId, long pid) {
        // The pid > 0 guard stops a pid of 0 from matching every root point. With no ORDER BY, the
        // row that queryFirst returns when several match is not fixed.
        SqlQuery query = SqlQuery.create("select * from t_vyg_point where _id=? or (pid > 0 and pid=?)", String.valueOf(pointLocalId), String.valueOf(pid));
        return toModel(VygDatabaseManager.getInstance().getDatabase().queryFirst(VygPointEntity.class, query));
    }

    /**
     * 根据数据Id获取数据
     */
    public synchronized VygPoint findById(long id) {
        // The route is attached only when it is neither being recorded nor continued.
        if (id <= 0) {
            return null;
        }
        VygPoint model = toModel(VygDatabaseManager.getInstance().getDatabase().load(VygPointEntity.class, id));
        if (model == null) {
            return null;
        }
        if (model.rid > 0) {
            VygRoute route = RouteDao.getInstance().getRouteByLocalId(model.rid);
            if (route != null && !route.isInRecord && !route.isInContinue) {
                model.route = route;
            }
        }
        return model;
    }

    /**
     * 获取所有pid为0的数据
     */
    public List<VygPoint> findRootPoints() {
        // Root points are those with pid 0.
        return toModels(VygDatabaseManager.getInstance().getDatabase().queryList(VygPointEntity.class, SqlQuery.create("select * from t_vyg_point where pid=0 ")));
    }

    /**
     * 获取指定路线的所有节点
     */
    public List<VygPoint> findByRid(long rid) {
        // Points come in recording order, oldest save_time first.
        return toModels(VygDatabaseManager.getInstance().getDatabase().queryList(VygPointEntity.class, SqlQuery.create("select * from t_vyg_point where rid=" + rid + " order by save_time asc")));
    }

    /**
     * 获取指定uid的所有节点
     */
    public List<VygPoint> findCurrentDeviceByUid(String uid) {
        // Returns the user's own points created on this device, plus root points that have no
        // owner yet. Points with style -1 are excluded, and the newest come first.
        return toModels(VygDatabaseManager.getInstance().getDatabase().queryList(VygPointEntity.class, SqlQuery.create("select * from t_vyg_point where is_current_device = 1 and style!= -1 and" +
                " (uid=? or (pid=0 and uid is NULL)) order by save_time desc", String.valueOf(uid))));
    }

    /**
     * The same filter as findCurrentDeviceByUid, limited to points that belong to no route (rid
     * 0).
     */
    public List<VygPoint> findCurrentDeviceRouteByUid(String uid) {
        return toModels(VygDatabaseManager.getInstance().getDatabase().queryList(VygPointEntity.class, SqlQuery.create("select * from t_vyg_point where is_current_device = 1 and style!= -1 and rid =0 and" +
                " (uid=? or (pid=0 and uid is NULL)) order by save_time desc", String.valueOf(uid))));
    }

    /**
     * 游客模式，登录前的数据
     */
    public List<VygPoint> findAnonymousPoints() {
        // Points made on this device before login, with no owner and no route.
        return toModels(VygDatabaseManager.getInstance().getDatabase().queryList(VygPointEntity.class, SqlQuery.create("select * from t_vyg_point where is_current_device = 1 and style!= -1 and uid is NULL  and rid = 0 order by save_time desc")));
    }

    /**
     * 获取pid为0或本地版本较新的数据
     */
    public List<VygPoint> findUnsynced() {
        // Rows needing sync are root points or points flagged local_high_version = 1, excluding
        // style -1.
        return toModels(VygDatabaseManager.getInstance().getDatabase().queryList(VygPointEntity.class, SqlQuery.create("select * from t_vyg_point where (pid=0 or local_high_version = 1) and style!=-1")));
    }


    /**
     * 更新上传状态
     */
    public synchronized void updateUploadStatus(VygPoint model) {
        // Only the upload_status column is written, and only for a stored point.
        if (model.localId != 0l) {
            // 更新
            ContentValues values = new ContentValues();
            values.put("upload_status", TaskStatus.toInt(model.uploadStatus));
            VygDatabaseManager.getInstance().getDatabase().update(VygPointEntity.class, values, model.localId);
        }
    }


    /**
     * 更新Point多媒体信息
     */
    public synchronized void updateMedia(VygPoint point) {
        // Writes the four media columns exactly as they are on the model. Unlike toEntity, it does
        // not rebuild images from imageList first.
        if (point.localId != 0l) {
            ContentValues values = new ContentValues();
            values.put("images", point.images);
            values.put("audio_url", point.audioUrl);
            values.put("media_cover", point.mediaCover);
            values.put("video_url", point.videoUrl);
            VygDatabaseManager.getInstance().getDatabase().update(VygPointEntity.class, values, point.localId);
        }
    }

    // 清空表数据
    public void clearTable() {
        // Outside debuggable builds this does nothing.
        if (!CallalinConfig.isDebuggable()) {
            return;
        }
        VygDatabaseManager.getInstance().getDatabase().delete("t_vyg_point", null, null);
    }


    /**
     * VygPointEntity列表转为VygPoint列表
     */
    private List<VygPoint> toModels(List<VygPointEntity> itemList) {
        // An empty list is returned for null or empty input, and null conversions are dropped.
        List<VygPoint> pointList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty((Collection) itemList)) {
            for (VygPointEntity item : itemList) {
                VygPoint point = toModel(item);
                if (point != null) {
                    pointList.add(point);
                }
            }
        }
        return pointList;
    }

    /**
     * VygPoint->VygPointEntity
     */
    private VygPointEntity toEntity(VygPoint point) {
        if (point == null) {
            return null;
        }
        VygPointEntity pointItem = new VygPointEntity();

        pointItem.setId(point.localId);
        // 父Id
        pointItem.pid = point.pid;
        // 路线Id
        pointItem.rid = point.rid;
        // 上传状态
        pointItem.uploadStatus = TaskStatus.toInt(point.uploadStatus);
        // Point文字
        pointItem.description = point.description;
        // Point属性
        pointItem.style = point.style;
        // 语音
        pointItem.audioUrl = point.audioUrl;
        // 视频
        pointItem.videoUrl = point.videoUrl;
        // 视频封面
        pointItem.mediaCover = point.mediaCover;
        // 时长
        pointItem.duration = point.duration;
        // 经度
        pointItem.lng = point.lng;
        // 纬度
        pointItem.lat = point.lat;
        // 海拔
        pointItem.alt = point.alt;
        // 城市
        pointItem.cityName = point.cityName;
        // Point保存时间
        pointItem.saveTime = point.saveTime;
        // Point创建时间
        pointItem.createTime = point.createTime;
        // 路况Id
        pointItem.signId = point.routeSignId;
        // 地址
        pointItem.address = point.address;
        // 是否当前设备
        pointItem.isCurrentDevice = point.isCurrentDevice;
        // 是否需要更新
        pointItem.localHighVersion = point.localHighVersion;
        // 本地图片信息
        pointItem.localImages = point.localImages;

        // 未设置用户且已登录时，使用当前登录用户的信息
        if (point.user == null && AccountHelper.isLoggedIn() && AccountHelper.getCurrentUser() != null) {
            // This sets the user on the caller's point itself, so the model keeps the logged-in
            // user after saving.
            point.user = new VygUserInfo();
            point.user.uid = AccountHelper.getCurrentCallalinId();
            point.user.nickName = AccountHelper.getCurrentUser().getNickname();
            point.user.avatar = AccountHelper.getCurrentUser().getAvatar();
        }

        if (point.user != null) {
            // 用户Id
            pointItem.uid = point.user.uid;
            // 用户昵称
            pointItem.nickName = point.user.nickName;
            // 用户头像
            pointItem.avatar = point.user.avatar;
        }

        if (point.routeSign != null) {
            // 路况名称
            pointItem.signName = point.routeSign.getSignName();
        }

        // images is rebuilt from imageList only when it is empty, so an existing images string
        // takes priority. The rebuilt value is also stored back on the point.
        if (CollectionUtils.isNotEmpty((Collection) point.imageList)
                && StringUtils.isEmpty(point.images)) {
            // imageList有数据而images为空时，拼接成逗号分隔的字符串
            point.images = "";
            // Appends each detail followed by a comma. For details "a.jpg" and "b.jpg" this builds
            // "a.jpg,b.jpg,", and the trailing comma is cut below to give "a.jpg,b.jpg".
            for (int i = 0; i < point.imageList.size(); i++) {
                point.images = String.format("%s%s", point.images, point.imageList.get(i).detail + ",");
            }
            if (StringUtils.isNotEmpty(point.images)) {
                point.images = point.images.substring(0, point.images.length() - 1);
            }
        }
        pointItem.images = point.images;
        return pointItem;
    }

    /**
     * VygPointEntity -> VygPoint
     */
    private VygPoint toModel(VygPointEntity item) {
        if (item == null) {
            return null;
        }
        VygPoint point = new VygPoint();

        point.localId = item.getId();
        point.pid = item.pid;
        point.rid = item.rid;
        point.uploadStatus = TaskStatus.toEnum(item.uploadStatus);
        point.description = item.description;

        point.style = item.style;
        point.audioUrl = item.audioUrl;
        point.videoUrl = item.videoUrl;
        point.mediaCover = item.mediaCover;
        point.duration = item.duration;
        point.lng = item.lng;
        point.lat = item.lat;
        point.alt = item.alt;
        point.cityName = item.cityName;
        point.createTime = item.createTime;
        point.saveTime = item.saveTime;
        point.images = item.images;
        point.routeSignId = item.signId;
        point.address = item.address;
        point.isCurrentDevice = item.isCurrentDevice;
        point.localHighVersion = item.localHighVersion;
        point.localImages = item.localImages;

        // A user object is created only when at least one of uid, nickname or avatar is stored.
        if (StringUtils.isNotEmpty(item.uid) || StringUtils.isNotEmpty(item.nickName) || StringUtils.isNotEmpty(item.avatar)) {
            point.user = new VygUserInfo();
            point.user.uid = item.uid;
            point.user.nickName = item.nickName;
            point.user.avatar = item.avatar;
        }

        // 路况信息
        if (item.signId != 0) {
            // A signId of 0 means the point has no road condition.
            point.routeSign = new VygRoadCondition(item.signId, item.signName);
        }

        // 图片: 逗号分隔的字符串转VygImage
        if (!TextUtils.isEmpty(item.images)) {
            point.imageList = new ArrayList<>();
            // Each comma-separated path becomes one VygImage, with the same path used for list,
            // detail and src. So "a.jpg,b.jpg" gives two images.
            String[] imageArray = item.images.split(",");
            for (String image : imageArray) {
                VygImage vygImage = new VygImage();
                vygImage.list = image;
                vygImage.detail = image;
                vygImage.src = image;
                point.imageList.add(vygImage);
            }
        }
        return point;
    }
}
