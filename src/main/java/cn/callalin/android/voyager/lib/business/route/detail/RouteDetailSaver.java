/*
 * Saves a route edited on the detail page. A null route is ignored. A route whose rid is 0 is only
 * written through RouteDao. Any other route is flagged localHighVersion, written, and then handed
 * to TaskManager as a RouteUploadTask keyed by TaskIds.routeLocalId(route).
 */
package cn.callalin.android.voyager.lib.business.route.detail;

import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.task.TaskIds;
import cn.callalin.android.voyager.lib.framework.task.TaskManager;
import cn.callalin.android.voyager.lib.framework.task.upload.RouteUploadTask;

/**
 * 线路详情页保存处理类
 */
public class RouteDetailSaver {

    /**
     * 保存线路详情页(保存至数据库，已上传线路同时添加上传任务)
     */
    public void save(VygRoute route) {
        if (route != null) {
            if (route.rid == 0L) {       // 本地新增且未提交线路，直接更新线路信息
                RouteDao.getInstance().updateRouteRecord(route);
            } else {    // 修改已上传线路，先标记本地版本较新并保存，再添加上传任务
                // The flag is set before updateRouteRecord so that the stored record carries it,
                // and the upload task receives the same flagged object.
                route.localHighVersion = true;
                RouteDao.getInstance().updateRouteRecord(route);
                RouteUploadTask uploadTask = new RouteUploadTask(TaskIds.routeLocalId(route), route, null);
                TaskManager.getInstance().addTask(uploadTask);
            }
        }
    }
}
