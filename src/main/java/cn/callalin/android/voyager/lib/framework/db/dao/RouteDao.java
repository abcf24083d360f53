/*
 * Stores routes in the t_vyg_route table through the database from VygDatabaseManager. It converts
 * between the VygRoute model and the VygRouteEntity row, and hands each route's points to
 * PointDao, linked by the route's local row id. Every insert copies the row id into route.localId
 * and then writes that id into each point's rid before the points are saved, so a route must be
 * stored before its points can be linked. Reads build SQL, fetch rows through queryRoute or
 * queryRoutes, map each row with entityToRoute, and load points through toRoute when asked. One
 * shared instance serves all callers, and many of its public methods are synchronized on it.
 */
package cn.callalin.android.voyager.lib.framework.db.dao;

import android.content.ContentValues;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.db.SqlQuery;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel;
import cn.callalin.android.voyager.lib.business.route.RouteUtils;
import cn.callalin.android.voyager.lib.business.ucenter.item.route.MyRouteItemViewModel;
import cn.callalin.android.voyager.lib.framework.db.VygDatabaseManager;
import cn.callalin.android.voyager.lib.framework.db.po.VygRouteEntity;
import cn.callalin.android.voyager.lib.framework.login.AccountHelper;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.model.VygRouteExtraInfo;
import cn.callalin.android.voyager.lib.framework.model.VygSourceRoute;
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo;
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class RouteDao {
    /**
     * Log tag, used by updateRoute when it reports the update result.
     */
    private static final String TAG = RouteDao.class.getSimpleName();

    /**
     * The holder class is only initialized on the first call, and JVM class initialization makes
     * that single creation thread-safe.
     */
    public static RouteDao getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        private static final RouteDao INSTANCE = new RouteDao();
    }

    /**
     * Private, so getInstance is the only way to obtain the shared object.
     */
    private RouteDao() {
    }

    /**
     * 本地路线插入 不做rid存在校验
     */
    public synchronized long insertRoute(VygRoute route) {
        // routeToEntity returns null only for a null route, and -1 tells the caller that no row
        // was written.
        VygRouteEntity po = routeToEntity(route);
        if (po == null) {
            return -1;
        }
        // The insert fills the entity id, and route.localId takes that value so that later updates
        // and deletes can find the row.
        VygDatabaseManager.getInstance().getDatabase().insert(po);
        route.localId = po.getId();
        // Points are linked only when the insert produced a positive id. Each point's rid is set
        // to the route's local row id, not to the server rid. Callers that must avoid duplicate
        // rows should go through upsertRoute, which does the lookup first.
        if (po.getId() > 0 && CollectionUtils.isNotEmpty((Collection) route.points)) {
            for (VygPoint point : route.points) {
                point.rid = po.getId();
            }
            PointDao.getInstance().saveAll(route.points);
        }
        return po.getId();
    }

    /**
     * 本地生成路线插入
     */
    public synchronized long insertLocalRoute(VygRoute route) {
        VygRouteEntity po = routeToEntity(route);
        if (po == null) {
            return -1;
        }
        VygDatabaseManager.getInstance().getDatabase().insert(po);
        route.localId = po.getId();
        if (po.getId() > 0 && CollectionUtils.isNotEmpty((Collection) route.points)) {
            for (VygPoint point : route.points) {
                point.rid = po.getId();
                // This is the only difference from insertRoute: each point is also marked as
                // recorded on this device before it is saved.
                point.isCurrentDevice = true;
            }
            PointDao.getInstance().saveAll(route.points);
        }
        return po.getId();
    }

    /**
     * 新增或更新：localId>0时以localId查找本地路线，否则以rid查找
     */
    public synchronized void upsertRoute(VygRoute route) {
        // Example: localId 7 with no row 7 stored inserts a new row; localId 0 with rid 42 updates
        // the stored row for rid 42 if one exists, and inserts otherwise.
        if (route.localId > 0) {
            // getInstance() returns this same object, so this is a plain local lookup that also
            // loads the stored points.
            VygRoute localRoute = getInstance().getRouteByLocalId(route.localId);
            if (localRoute == null) {
                insertRoute(route);
            } else {
                updateRoute(route);
            }
        } else {
            // getRouteByRid returns null for rid <= 0 and skips rows with is_in_record = 1. A
            // route with rid 0, or one whose only match is a recording row, is therefore inserted
            // as a new row.
            VygRoute localRoute = getRouteByRid(route.rid);
            if (localRoute == null) {
                insertRoute(route);
            } else {
                // The found localId is copied over so that updateRoute, which needs localId > 0,
                // writes to the existing row instead of returning early.
                route.localId = localRoute.localId;
                updateRoute(route);
            }
        }
    }

    public synchronized int deleteRoute(VygRoute route) {
        // A route with no local row cannot be deleted. -1 is kept apart from 0, which means the
        // delete ran but matched nothing.
        if (route.localId <= 0) {
            return -1;
        }
        int result = VygDatabaseManager.getInstance().getDatabase().delete(VygRouteEntity.class, route.localId);
        // Points, trace and info are cleaned up only when a row was actually removed. Points are
        // looked up by the local id, because that is what their rid holds.
        if (result > 0) {
            PointDao.getInstance().deleteByRid(route.localId);
            RouteUtils.deleteTrace(route);
            RouteUtils.deleteInfo(route);
        }
        return result;
    }

    public synchronized int deleteRouteByRid(long rid) {
        if (rid <= 0) {
            return -1;
        }
        // Only non-recording rows are matched, and only the first one. If several rows share the
        // rid, each call deletes just one of them.
        VygRouteEntity po = VygDatabaseManager.getInstance().getDatabase().queryFirst(VygRouteEntity.class,
                SqlQuery.create("select * from t_vyg_route where is_in_record = 0 and rid = " + rid));
        if (po == null) {
            return -1;
        }

        int result = VygDatabaseManager.getInstance().getDatabase().delete(VygRouteEntity.class, po.getId());
        if (result > 0) {
            PointDao.getInstance().deleteByRid(po.getId());
            // The route is rebuilt from the row because deleteTrace takes a VygRoute. This path
            // calls deleteTrace only.
            RouteUtils.deleteTrace(entityToRoute(po));
        }
        return result;
    }

    /**
     * 仅删除路线记录，不处理点
     */
    public synchronized int deleteRouteRecord(VygRoute route) {
        if (route.localId <= 0) {
            return -1;
        }
        // The row is removed, and its points and files stay where they are.
        return VygDatabaseManager.getInstance().getDatabase().delete(VygRouteEntity.class, route.localId);
    }

    /**
     * 删除路线后，将其点的rid置0并交给PointDao处理，再清理轨迹和封面
     */
    public void detachRoute(VygRoute route) {
        // The delete runs only when localId > 0, because of short-circuit evaluation. If no row is
        // removed, the points and files are left alone.
        if (route.localId <= 0 ||
                VygDatabaseManager.getInstance().getDatabase().delete(VygRouteEntity.class, route.localId) <= 0) {
            return;
        }
        // The lookup still works after the route row is gone, because the points live in their own
        // storage and still hold the old local id in rid.
        List<VygPoint> pointList = PointDao.getInstance().findByRid(route.localId);
        if (CollectionUtils.isNotEmpty(pointList)) {
            for (VygPoint point : pointList) {
                // With rid 0 the points belong to no route, so later findByRid calls for the
                // deleted id no longer return them.
                point.rid = 0;
                PointDao.getInstance().update(point);
            }
        }
        RouteUtils.deleteTrace(route);
        // This path removes the cover where deleteRoute removes the info, so the two are not
        // interchangeable.
        RouteUtils.deleteCover(route);
    }

    public void clearAll() {
        // Only debuggable builds wipe the table. Null where-arguments delete every route row, and
        // point storage is not touched here.
        if (CallalinConfig.isDebuggable()) {
            VygDatabaseManager.getInstance().getDatabase().delete("t_vyg_route", null, null);
        }
    }

    public synchronized void updateRoute(VygRoute route) {
        // Without a positive local id there is no row to key the update on, so the call does
        // nothing.
        if (route == null || route.localId <= 0) {
            return;
        }
        // Rewrites the whole route row from the model. The result is the number of rows changed
        // and decides whether points are processed.
        int result = RouteDao.getInstance().updateRouteRecord(route);
        LogUtils.error(TAG, "safeUpdate update result=" + result);
        if (result > 0 && route.localId > 0 && CollectionUtils.isNotEmpty((Collection) route.points)) {
            for (VygPoint point : route.points) {
                point.rid = route.localId;
                // Each incoming point is matched by its local id or its pid. A match is updated,
                // anything else is saved as new. Stored points missing from route.points stay in
                // place, unlike updateRouteWithPoints.
                VygPoint localPoint = PointDao.getInstance().findByIdOrPid(point.localId, point.pid);
                if (localPoint != null) {
                    VygPoint.updateLocalPoint(localPoint, point);
                    PointDao.getInstance().update(point);
                } else {
                    PointDao.getInstance().save(point);
                }
            }
        }
    }

    /**
     * 路线更新
     */
    public synchronized int updateRouteWithPoints(VygRoute route) {
        // Replaces the route row and then all of its points. The point delete and re-save run even
        // when the row update reports no change.
        VygRouteEntity po = routeToEntity(route);
        int result = VygDatabaseManager.getInstance().getDatabase().update(po);
        if (result <= 0) {
            LogUtils.debug("", "路线更新失败");
        }
        route.localId = po.getId();
        // Old points for this local id are removed first, so the saved set matches route.points
        // exactly. An empty list leaves the route with no points.
        PointDao.getInstance().deleteByRid(route.localId);
        if (po.getId() > 0 && CollectionUtils.isNotEmpty((Collection) route.points)) {
            for (VygPoint point : route.points) {
                point.rid = po.getId();
            }
            PointDao.getInstance().saveAll(route.points);

        }
        return result;
    }

    /**
     * 路线更新
     */
    public synchronized int updateRouteRecord(VygRoute route) {
        if (route == null) {
            // -1 for a null route keeps this apart from an update that matched 0 rows.
            return -1;
        }
        VygRouteEntity po = routeToEntity(route);
        int result = VygDatabaseManager.getInstance().getDatabase().update(po);
        if (result <= 0) {
            LogUtils.debug("", "路线更新失败");
        }
        // The model's localId is kept in step with the entity id used for the update.
        route.localId = po.getId();
        return result;
    }

    /**
     * Each of these single-column setters updates one field of the row with this local id, and
     * returns true only when at least one row changed.
     */
    public synchronized boolean updateRouteTrace(long routeId, String routeTrace) {
        ContentValues cv = new ContentValues();
        cv.put("route_trace", routeTrace);
        return VygDatabaseManager.getInstance().getDatabase().update(VygRouteEntity.class, cv, routeId) > 0;
    }

    public synchronized boolean updateOpenState(long routeId, boolean open) {
        ContentValues cv = new ContentValues();
        // Android binds Boolean values as 1 or 0, which is the form queries such as is_trace = 1
        // compare against.
        cv.put("open", open);
        return VygDatabaseManager.getInstance().getDatabase().update(VygRouteEntity.class, cv, routeId) > 0;
    }

    public synchronized boolean updateLiked(long routeId, boolean liked) {
        ContentValues cv = new ContentValues();
        cv.put("liked", liked);
        return VygDatabaseManager.getInstance().getDatabase().update(VygRouteEntity.class, cv, routeId) > 0;
    }

    public synchronized boolean updateCover(long routeId, String cover) {
        ContentValues cv = new ContentValues();
        cv.put("cover", cover);
        return VygDatabaseManager.getInstance().getDatabase().update(VygRouteEntity.class, cv, routeId) > 0;
    }

    public synchronized boolean updateTraceState(long routeId, boolean isTrace) {
        ContentValues cv = new ContentValues();
        // getTraceViewModels and getAllTraceViewModels select rows on this flag, ordered by
        // trace_time.
        cv.put("is_trace", isTrace);
        return VygDatabaseManager.getInstance().getDatabase().update(VygRouteEntity.class, cv, routeId) > 0;
    }

    public synchronized void updateDownloadStatus(VygRoute route) {
        // A missing localId is first resolved through rid, which only matches non-recording rows
        // with rid > 0.
        if (route.localId == 0) {
            VygRoute localRoute = getRouteByRid(route.rid);
            if (localRoute != null) {
                route.localId = localRoute.localId;
            }
        }
        // If still unresolved, the whole route is inserted, download fields included. Otherwise
        // only the three download columns are overwritten. Example: localId 0 with rid 42 and no
        // row stored creates a new row.
        if (route.localId == 0) {
            insertRoute(route);
        } else {
            ContentValues cv = new ContentValues();
            cv.put("download_status", TaskStatus.toInt(route.downloadStatus));
            cv.put("download_tile_level", route.downloadTileLevel);
            cv.put("download_media", route.downloadMedia);
            VygDatabaseManager.getInstance().getDatabase().update(VygRouteEntity.class, cv, route.localId);
        }
    }

    public synchronized void updateUploadStatus(VygRoute route) {
        // Unlike updateDownloadStatus there is no rid lookup, so a route without a localId is
        // ignored.
        if (route.localId != 0) {
            ContentValues cv = new ContentValues();
            cv.put("upload_status", TaskStatus.toInt(route.uploadStatus));
            VygDatabaseManager.getInstance().getDatabase().update(VygRouteEntity.class, cv, route.localId);
        }
    }

    /**
     * 将所有未完成上传的路线的上传状态重置为默认
     */
    public synchronized void resetUploadStatus() {
        // Every row whose status is not Complete is set back to DEFAULT, including rows that are
        // already DEFAULT.
        ContentValues cv = new ContentValues();
        cv.put("upload_status", TaskStatus.toInt(TaskStatus.DEFAULT));
        String whereClause = " upload_status <> ?";
        // The Complete status is passed as its integer in string form, to bind against the
        // where-clause placeholder.
        String[] whereArgs = new String[]{TaskStatus.toInt(TaskStatus.Complete) + ""};
        VygDatabaseManager.getInstance().getDatabase().updateValues(VygRouteEntity.class, cv, whereClause, whereArgs);
    }

    public synchronized long getRidByLocalId(long localId) {
        // 0 means either a non-positive input or no row with that id.
        long rid = 0;
        if (localId > 0) {
            VygRouteEntity routePO = VygDatabaseManager.getInstance().getDatabase().load(VygRouteEntity.class, localId);
            rid = routePO == null ? 0 : routePO.rid;
        }
        return rid;
    }

    public synchronized VygRoute getRouteByLocalId(long localId) {
        if (localId <= 0) {
            return null;
        }
        // Loads by primary key and also attaches the route's points.
        VygRouteEntity po = VygDatabaseManager.getInstance().getDatabase().load(VygRouteEntity.class, localId);
        return toRoute(po, true);
    }

    public synchronized VygRoute getRouteByIds(long localId, long rid) {
        // Matches the local id or a positive rid. The rid > 0 guard stops rid 0 from matching
        // every local-only row. With no ORDER BY, which row comes first is not fixed when the two
        // ids match different rows.
        String sql = "select * from t_vyg_route where _id=? or (rid > 0 and rid=?)";
        return queryRoute(SqlQuery.create(sql, String.valueOf(localId), String.valueOf(rid)), true);
    }

    public synchronized VygRoute getContinueRoute() {
        // Sorting by _id descending returns the most recently inserted continue row.
        String sql = "select * from t_vyg_route where is_in_continue = 1 order by _id desc";
        return queryRoute(SqlQuery.create(sql), true);
    }

    public synchronized VygRoute getRouteByRid(long rid) {
        if (rid <= 0) {
            return null;
        }
        // rid is a checked positive long, so adding it straight into the SQL only ever adds
        // digits.
        String sql = "select * from t_vyg_route where is_in_record = 0 and rid = " + rid;
        return queryRoute(SqlQuery.create(sql), true);
    }

    public synchronized List<VygRoute> getRecordingRoutes() {
        // Rows still being recorded, with their points loaded.
        String sql = "select * from t_vyg_route where is_in_record = 1";
        return queryRoutes(SqlQuery.create(sql), true);
    }

    /**
     * 查询本设备上未关联用户的路线
     */
    public List<VygRoute> getLocalUnsyncedRoutes() {
        // Keeps only finished routes from this device that have no stored uid, newest first.
        String sql = "select * from t_vyg_route where is_current_device = 1 and is_in_record = 0 and is_in_continue = 0 and uid is NULL order by create_time desc";
        return queryRoutes(SqlQuery.create(sql), true);
    }

    /**
     * 查询本设备上属于该用户或未关联用户的路线
     */
    public List<VygRoute> getRoutesByUid(String uid) {
        // Returns rows owned by uid plus local-only rows with no owner, so routes made before
        // login are included.
        String sql = "select * from t_vyg_route where is_in_record = 0 and is_in_continue = 0 and " +
                " is_current_device = 1 and (uid=? or (rid=0 and uid is NULL)) order by create_time desc";
        return queryRoutes(SqlQuery.create(sql, String.valueOf(uid)), true);
    }

    /**
     * A limit of 0 or less means no LIMIT clause, so all matching rows are returned.
     */
    public List<VygRoute> getLocalRoutes(int limit) {
        String sql = "select * from t_vyg_route where is_current_device = 1 and is_in_record = 0 and " +
                " type = 1 and (source_type = 1 or source_type = 4) and is_in_continue = 0 " +
                " and uid is NULL order by create_time desc ";
        if (limit > 0) {
            sql += " limit " + limit;
        }
        return queryRoutes(SqlQuery.create(sql), true);
    }

    public List<VygRoute> getRoutesByUidWithLimit(String uid, int limit) {
        // The same filter as getRoutesByUid, narrowed by type and source_type, with the same
        // optional limit.
        String sql = "select * from t_vyg_route where is_in_record = 0 and is_in_continue = 0 and " +
                " is_current_device = 1 and type = 1 and  (source_type = 1 or source_type = 4) and (uid=? or (rid=0 and uid is NULL)) order by create_time desc ";
        if (limit > 0) {
            sql += " limit " + limit;
        }
        return queryRoutes(SqlQuery.create(sql, String.valueOf(uid)), true);
    }

    public List<VygRoute> getSyncedRoutesByUid(String uid) {
        String sql = "select * from t_vyg_route where is_in_record = 0 and is_in_continue = 0 and " +
                "rid > 0 and is_current_device = 1 and uid = ? order by create_time desc";
        return queryRoutes(SqlQuery.create(sql, String.valueOf(uid)), true);
    }

    public List<VygRoute> getDownloadingRoutes() {
        // Selects statuses strictly between DEFAULT and Complete other than Pausing. This relies
        // on the integer order that TaskStatus.toInt gives.
        String sql = "select * from t_vyg_route where rid > 0 and download_status < " + TaskStatus.toInt(TaskStatus.Complete) +
                " and download_status > " + TaskStatus.toInt(TaskStatus.DEFAULT) +
                " and download_status != " + TaskStatus.toInt(TaskStatus.Pausing);
        return queryRoutes(SqlQuery.create(sql), true);
    }

    public List<MyRouteItemViewModel> getTraceViewModels(int pageSize, boolean getPoints) {
        // No offset is applied, so each call returns the newest pageSize traces. getPoints decides
        // whether each route also loads its points.
        List<VygRoute> routeList = queryRoutes(SqlQuery.create("select * from t_vyg_route where is_in_record =0 and is_trace = 1 order by trace_time desc limit " + pageSize), getPoints);
        List<MyRouteItemViewModel> viewModelList = new LinkedList<>();
        if (CollectionUtils.isNotEmpty((Collection) routeList)) {
            for (VygRoute route : routeList) {
                viewModelList.add(new MyRouteItemViewModel(route));
            }
        }
        return viewModelList;
    }

    public List<MyRouteItemViewModel> getAllTraceViewModels() {
        // Every traced route, built without points so the list stays light.
        List<VygRoute> routeList = queryRoutes(SqlQuery.create("select * from t_vyg_route where is_in_record = 0 and is_trace = 1 order by trace_time desc"), false);
        List<MyRouteItemViewModel> viewModelList = new LinkedList<>();
        if (CollectionUtils.isNotEmpty((Collection) routeList)) {
            for (VygRoute route : routeList) {
                viewModelList.add(new MyRouteItemViewModel(route));
            }
        }
        return viewModelList;
    }

    public List<VygRoute> getAllRoutes() {
        // Includes recording and continue rows, and loads no points.
        List<VygRoute> routeList = queryRoutes(SqlQuery.create("select * from t_vyg_route order by create_time desc"), false);
        return routeList;
    }

    public List<VygRoute> getHighVersionRoutes() {
        // Server-linked, non-continue rows flagged local_high_version = 1, with points loaded.
        List<VygRoute> routeList = queryRoutes(SqlQuery.create("select * from t_vyg_route where is_in_continue = 0 and rid > 0 and local_high_version = 1"), true);
        return routeList;
    }

    public List<MyRouteItemViewModel> getContinueViewModels(long rid) {
        // All continue rows for one rid, each wrapped as a view model with points loaded.
        List<VygRoute> routeList = queryRoutes(SqlQuery.create("select * from t_vyg_route where is_in_continue = 1 and rid=" + rid), true);
        List<MyRouteItemViewModel> viewModelList = new LinkedList<>();
        if (CollectionUtils.isNotEmpty((Collection) routeList)) {
            for (VygRoute route : routeList) {
                viewModelList.add(new MyRouteItemViewModel(route));
            }
        }
        return viewModelList;
    }

    public List<VygRoute> getNonRecordRoutes() {
        String sql = "select * from t_vyg_route where is_in_record = 0 order by _id asc";
        return queryRoutes(SqlQuery.create(sql), false);
    }

    public List<VygRoute> getLocalOnlyRoutes() {
        // rid = 0 selects routes that exist only locally, oldest first.
        String sql = "select * from t_vyg_route where is_in_record = 0 and is_in_continue = 0 and rid = 0 order by _id asc";
        return queryRoutes(SqlQuery.create(sql), true);
    }

    public List<VygRoute> getDownloadedRoutes(boolean getPoints) {
        // Any download_status above 0 counts, so routes still in progress are included as well as
        // finished ones.
        String sql = "select * from t_vyg_route where is_in_record = 0 and download_status > 0 and rid > 0 order by _id desc";
        return queryRoutes(SqlQuery.create(sql), getPoints);
    }

    public List<VygRoute> getCompletedDownloadRoutes(boolean getPoints) {
        String sql = "select * from t_vyg_route where is_in_record = 0 and download_status = "
                + TaskStatus.toInt(TaskStatus.Complete) + " and rid > 0 order by _id desc";
        return queryRoutes(SqlQuery.create(sql), getPoints);
    }

    private VygRoute queryRoute(SqlQuery query, boolean getPoints) {
        // queryFirst gives null when nothing matches, and toRoute passes that null back.
        VygRouteEntity routePO = VygDatabaseManager.getInstance().getDatabase().queryFirst(VygRouteEntity.class, query);
        return toRoute(routePO, getPoints);
    }

    private List<VygRoute> queryRoutes(SqlQuery query, boolean getPoints) {
        List<VygRouteEntity> routePOList = VygDatabaseManager.getInstance().getDatabase().queryList(VygRouteEntity.class, query);
        return toRoutes(routePOList, getPoints);
    }

    private List<VygRoute> toRoutes(List<VygRouteEntity> routePOList, boolean getPoints) {
        // Always returns a list, empty when there are no rows, and keeps the query's row order.
        List<VygRoute> routeList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty((Collection) routePOList)) {
            for (VygRouteEntity po : routePOList) {
                routeList.add(toRoute(po, getPoints));
            }
        }
        return routeList;
    }

    private VygRoute toRoute(VygRouteEntity po, boolean getPoints) {
        if (po == null) {
            return null;
        }
        VygRoute route = entityToRoute(po);
        if (getPoints) {
            // Points are found by the route's local id. pointCount is only changed when PointDao
            // returns a list.
            route.points = PointDao.getInstance().findByRid(route.localId);
            if (route.points != null) {
                route.pointCount = route.points.size();
            }
        }
        return route;
    }

    private VygRoute entityToRoute(VygRouteEntity po) {
        if (po == null) {
            return null;
        }
        VygRoute result = new VygRoute();
        result.localId = po.getId();
        result.downloadStatus = TaskStatus.toEnum(po.downloadStatus);
        result.downloadTileLevel = po.downloadTileLevel;
        result.downloadMedia = po.downloadMedia;
        result.uploadStatus = TaskStatus.toEnum(po.uploadStatus);
        result.rid = po.rid;
        // A user object is created only when a uid is stored, so routes with no owner have user
        // null.
        if (StringUtils.isNotEmpty(po.uid)) {
            result.user = new VygUserInfo();
            result.user.uid = po.uid;
            result.user.avatar = po.avatar;
            result.user.nickName = po.nickName;
        }
        result.cover = po.cover;
        result.type = po.type;
        result.sourceType = po.sourceType;
        result.title = po.title;
        result.routeTrace = po.routeTrace;
        result.createTime = po.createTime;
        result.startTime = po.startTime;
        result.endTime = po.endTime;
        result.startLng = po.startLng;
        result.startLat = po.startLat;
        result.endLng = po.endLng;
        result.endLat = po.endLat;
        result.distance = po.distance;
        result.duration = po.duration;
        result.recordTime = po.recordTime;
        result.maxSpeed = po.maxSpeed;
        result.avgSpeed = po.avgSpeed;
        result.maxAlt = po.maxAlt;
        result.minAlt = po.minAlt;
        result.avgAlt = po.avgAlt;
        result.accClimb = po.accClimb;
        result.accDescend = po.accDescend;
        result.moveTime = po.moveTime;
        result.stopTime = po.stopTime;
        result.pauseCount = po.pauseCount;
        result.gpsCount = po.gpsCount;
        result.isTrace = po.isTrace;
        result.isInRecord = po.isInRecord;
        result.isInContinue = po.isInContinue;
        result.open = po.open;
        result.sourceRid = po.sourceRid;
        result.traceTime = po.traceTime;
        result.speed0Duration = po.speed0Duration;
        result.localHighVersion = po.localHighVersion;
        result.updateTime = po.updateTime;
        result.clientUpdateTime = po.clientUpdateTime;
        result.liked = po.liked;
        result.routeInfo = po.routeInfo;
        result.routeVersion = po.routeVersion;
        result.isCurrentDevice = po.isCurrentDevice;

        if (StringUtils.isNotEmpty(po.trackItemInfo)) {
            try {
                // Malformed JSON is ignored, and the list keeps its default value.
                result.trackItemModelList = JSON.parseArray(po.trackItemInfo, TrackModel.TrackItemModel.class);
            } catch (Exception e) {
                // ignore
            }
        }

        // The source route is rebuilt only when a source title is stored. Its rid repeats the
        // top-level sourceRid.
        if (StringUtils.isNotEmpty(po.sourceTitle)) {
            result.sourceRoute = new VygSourceRoute();
            result.sourceRoute.rid = po.sourceRid;
            result.sourceRoute.localId = po.sourceLid;
            result.sourceRoute.title = po.sourceTitle;
            result.sourceRoute.cover = po.sourceCover;
            result.sourceRoute.startTime = po.sourceStartTime;
            result.sourceRoute.endTime = po.sourceEndTime;
            result.sourceRoute.user = new VygUserInfo();
            result.sourceRoute.user.uid = po.sourceUserUid;
            result.sourceRoute.user.nickName = po.sourceUserNickName;
            result.sourceRoute.user.avatar = po.sourceUserAvatar;
        }

        // Extra info is rebuilt only when difficultyLevel > 0. Time and other values saved without
        // a positive level are not read back.
        if (po.difficultyLevel > 0) {
            result.extraInfo = new VygRouteExtraInfo();

            result.extraInfo.difficulty = new VygRouteExtraInfo.DifficultyEntity();
            result.extraInfo.difficulty.level = po.difficultyLevel;
            result.extraInfo.difficulty.content = po.difficultyContent;

            result.extraInfo.time = new VygRouteExtraInfo.TimeEntity();
            result.extraInfo.time.anytime = po.anytime;
            if (StringUtils.isNotEmpty(po.months)) {
                // [8, 9]
                String[] months = po.months.replace(" ", "").replace("[", "").replace("]", "").split(",");
                if (months != null && months.length > 0) {
                    result.extraInfo.time.months = new ArrayList<>();
                    for (int i = 0; i < months.length; i++) {
                        try {
                            int month = Integer.parseInt(months[i]);
                            result.extraInfo.time.months.add(month);
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }
            }

            result.extraInfo.others = po.others;
        }

        // When the row belongs to the logged-in account, the stored nickname and avatar are
        // replaced by the live account profile, and its description is added.
        AuthUser authUser = AccountManager.getInstance().getUser();
        if (result.user != null && authUser != null && AccountHelper.isCurrentUser(result.user.uid)) {
            result.user.nickName = authUser.getNickname();
            result.user.avatar = authUser.getAvatar();
            result.user.description = authUser.getDescription();
        }

        return result;
    }

    private VygRouteEntity routeToEntity(VygRoute route) {
        if (route == null) {
            return null;
        }
        VygRouteEntity po = new VygRouteEntity();
        // localId becomes the entity id, which the update calls use as their key.
        po.setId(route.localId);
        po.downloadStatus = TaskStatus.toInt(route.downloadStatus);
        po.downloadTileLevel = route.downloadTileLevel;
        po.downloadMedia = route.downloadMedia;
        po.uploadStatus = TaskStatus.toInt(route.uploadStatus);
        if (route.user != null) {
            po.uid = route.user.uid;
            po.avatar = route.user.avatar;
            po.nickName = route.user.nickName;
        }
        po.rid = route.rid;
        po.cover = route.cover;
        po.type = route.type;
        po.sourceType = route.sourceType;
        po.title = route.title;
        po.routeTrace = route.routeTrace;
        po.createTime = route.createTime;
        po.startTime = route.startTime;
        po.endTime = route.endTime;
        po.startLng = route.startLng;
        po.startLat = route.startLat;
        po.endLng = route.endLng;
        po.endLat = route.endLat;
        po.distance = route.distance;
        po.duration = route.duration;
        po.recordTime = route.recordTime;
        po.maxSpeed = route.maxSpeed;
        po.avgSpeed = route.avgSpeed;
        po.maxAlt = route.maxAlt;
        po.minAlt = route.minAlt;
        po.avgAlt = route.avgAlt;
        po.accClimb = route.accClimb;
        po.accDescend = route.accDescend;
        po.moveTime = route.moveTime;
        po.stopTime = route.stopTime;
        po.pauseCount = route.pauseCount;
        po.gpsCount = route.gpsCount;
        po.isTrace = route.isTrace;
        po.isInRecord = route.isInRecord;
        po.isInContinue = route.isInContinue;
        po.open = route.open;
        po.sourceRid = route.sourceRid;
        po.traceTime = route.traceTime;
        po.speed0Duration = route.speed0Duration;
        po.localHighVersion = route.localHighVersion;
        po.updateTime = route.updateTime;
        po.clientUpdateTime = route.clientUpdateTime;
        po.liked = route.liked;
        po.routeInfo = route.routeInfo;
        po.routeVersion = route.routeVersion;
        po.isCurrentDevice = route.isCurrentDevice;

        // Track items are kept as JSON only when present. Otherwise the column stays unset and
        // entityToRoute skips parsing.
        if (CollectionUtils.isNotEmpty((Collection) route.trackItemModelList)) {
            po.trackItemInfo = JSON.toJSONString(route.trackItemModelList);
        }

        if (route.sourceRoute != null) {
            // When a source route is present, its rid replaces the sourceRid copied above.
            po.sourceRid = route.sourceRoute.rid;
            po.sourceLid = route.sourceRoute.localId;
            po.sourceTitle = route.sourceRoute.title;
            po.sourceCover = route.sourceRoute.cover;
            po.sourceStartTime = route.sourceRoute.startTime;
            po.sourceEndTime = route.sourceRoute.endTime;
            if (route.sourceRoute.user != null) {
                po.sourceUserUid = route.sourceRoute.user.uid;
                po.sourceUserNickName = route.sourceRoute.user.nickName;
                po.sourceUserAvatar = route.sourceRoute.user.avatar;
            }
        }

        if (route.extraInfo != null) {
            if (route.extraInfo.difficulty != null) {
                po.difficultyLevel = route.extraInfo.difficulty.level;
                po.difficultyContent = route.extraInfo.difficulty.content;
            }
            if (route.extraInfo.time != null) {
                po.anytime = route.extraInfo.time.anytime;
                if (CollectionUtils.isNotEmpty((Collection) route.extraInfo.time.months)) {
                    // Stored as List.toString text, such as "[8, 9]", which entityToRoute parses
                    // back into integers.
                    po.months = route.extraInfo.time.months.toString();
                }
            }
            po.others = route.extraInfo.others;
        }

        return po;
    }
}
