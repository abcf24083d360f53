/*
 * Keeps routes in the local database in step with the server and turns them into list item models.
 * loadRoutes runs a one-time local data fix. It then reads local routes, or, when logged in,
 * online and not yet synced, it pages routes down from the server, stores them, rereads the local
 * set and starts background caching of route and point media. A login broadcast clears the synced
 * flag and runs the same sync on a worker task. Every method is synchronized on the single
 * instance, so syncs and loads never interleave.
 */
package cn.callalin.android.voyager.lib.business.sync.route;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.NetworkUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.business.ucenter.item.route.MyRouteItemViewModel;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.event.LogoutEvent;
import cn.callalin.android.voyager.lib.framework.login.AccountHelper;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus;
import cn.callalin.android.voyager.lib.util.PrefsUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：路线同步逻辑管理类
 */
public class RouteSyncManager {

    private static final String TAG = RouteSyncManager.class.getSimpleName();
    private static final RouteSyncManager instance = new RouteSyncManager();

    public static RouteSyncManager getInstance() {
        return instance;
    }

    /**
     * Set by doSync (true when paging completes, false on a request failure) and cleared on login;
     * volatile because the receiver writes it outside the lock.
     */
    private volatile boolean hasSynced = false;

    private RouteSyncManager() {

        // 注册Account的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.callalin.android.account.ACTION_LOGINED");
        intentFilter.addAction("cn.callalin.android.account.ACTION_LOGOUT");
        intentFilter.addAction("cn.callalin.android.account.ACTION_PROFILE_UPDATE");

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only login triggers work; the logout and profile-update actions arrive here but
                // match no branch.
                if ("cn.callalin.android.account.ACTION_LOGINED".equals(intent.getAction())) {
                    hasSynced = false;
                    LogUtils.error(TAG, "ACTION_LOGINED() hasSync=" + hasSynced);
                    CallalinConfig.executeTask(
                            () -> RouteSyncManager.this.startSync()
                    );
                }
            }
        };

        CallalinConfig.getBroadcastManager().registerReceiver(receiver, intentFilter);
    }

    /**
     * 升级旧版本
     */
    private synchronized void upgradeDbIfNeeded() {
        // A preference flag makes the fix run once; it is set only after fixCurrentDeviceRoutes
        // returns.
        if (PrefsUtils.getBoolean("key_route_upgrade_1_8_1", false)) {
            LogUtils.debug("upgrade", "已经执行过1.8.1的路线数据库升级逻辑");
            return;
        }
        LogUtils.debug("upgrade", "开始执行过1.8.1的路线数据库升级逻辑");

        // 升级当前数据
        fixCurrentDeviceRoutes();

        PrefsUtils.putBoolean("key_route_upgrade_1_8_1", true);
    }

    /**
     * 将旧版本中属于当前设备或当前用户的路线标记为当前设备
     */
    private synchronized void fixCurrentDeviceRoutes() {
        List<VygRoute> routes = RouteDao.getInstance().getNonRecordRoutes();
        if (CollectionUtils.isNotEmpty(routes)) {
            for (int i = 0; i < routes.size(); i++) {
                VygRoute item = routes.get(i);
                // A rid of 0 marks a route with no server id, which is claimed for this device;
                // routes with a server id are claimed only when owned by the logged-in account.
                if (item.rid == 0) {
                    item.isCurrentDevice = true;
                    RouteDao.getInstance().updateRouteRecord(routes.get(i));
                } else if (AccountHelper.isLoggedIn()) {
                    if (item.user != null && item.user.uid.equals(
                            AccountHelper.getCurrentCallalinId())) {
                        item.isCurrentDevice = true;
                        RouteDao.getInstance().updateRouteRecord(routes.get(i));
                    }
                }
            }
        }
    }

    public synchronized List<MyRouteItemViewModel> loadRoutes() {
        LogUtils.error(TAG, "loadAndSyncRoute() hasSync=" + hasSynced);
        upgradeDbIfNeeded();
        List<VygRoute> list = null;
        // Without login, network or with hasSynced set, only local routes are read; startSync
        // rechecks canSync under the same lock.
        if (!canSync()) {
            list = loadLocalRoutes();
        } else {
            list = startSync();
        }
        List<MyRouteItemViewModel> models = null;
        // An empty or null route list yields null rather than an empty list, so callers get null.
        if (CollectionUtils.isNotEmpty(list)) {
            models = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                models.add(new MyRouteItemViewModel(list.get(i)));
            }
        }
        return models;
    }

    /**
     * 获取本地路线数据
     */
    private synchronized List<VygRoute> loadLocalRoutes() {
        // Logged-in users get their uid's routes; anonymous users get local unsynced routes.
        if (AccountHelper.isLoggedIn()) {
            String uid = AccountHelper.getCurrentCallalinId();
            return RouteDao.getInstance().getRoutesByUid(uid);
        } else {
            return RouteDao.getInstance().getLocalUnsyncedRoutes();
        }
    }

    /**
     * 获取指定用户的路线
     */
    public synchronized List<VygRoute> queryRoutesByUser(String uid) {
        // Reads the DAO's synced routes for any given uid and never starts a network sync.
        return RouteDao.getInstance().getSyncedRoutesByUid(uid);
    }

    /**
     * 可同步时先同步数据，再加载本地数据并缓存多媒体
     */
    private synchronized List<VygRoute> startSync() {
        LogUtils.error(TAG, "startSync() hasSync=" + hasSynced);
        List<VygRoute> list = null;
        if (!canSync()) {
            list = loadLocalRoutes();
        } else {
            // Server pages are stored before the reread so it includes them; media caching then
            // runs in the background.
            doSync();
            list = loadLocalRoutes();
            RouteSynchronizer routeSynchronizer = new RouteSynchronizer();
            routeSynchronizer.synchronize(list);
        }
        return list;
    }

    /**
     * 同步数据
     */
    private synchronized void doSync() {
        LogUtils.error(TAG, "doSync() hasSync=" + hasSynced);
        boolean finished = true;
        String uid = AccountHelper.getCurrentCallalinId();
        StringBuilder sb = new StringBuilder();
        // Ids are rebuilt from getRoutesByUid on each pass, so routes saved from the previous page
        // can be sent next time. Only positive rids are joined: rids 0, 7, 9 give "7,9", and no
        // server ids give an empty string.
        while (true) {
            sb.setLength(0);

            List<VygRoute> routes = RouteDao.getInstance().getRoutesByUid(uid);

            if (CollectionUtils.isNotEmpty(routes)) {
                for (int i = 0; i < routes.size(); i++) {
                    long routeRid = routes.get(i).rid;
                    if (routeRid > 0) {
                        sb.append(routeRid).append(",");
                    }
                }
            }
            String strRids = sb.toString();
            if (StringUtils.isNotEmpty(strRids)) {
                strRids = strRids.substring(0, strRids.length() - 1);
            }

            List<VygRoute> list = null;

            // Any failure ends paging with finished false, so the next load or login syncs again;
            // routes already saved stay stored.
            try {
                list = new RouteSyncRequest().createRequest(strRids);
            } catch (Exception e) {
                LogUtils.error(TAG, "doSync()", e);
                finished = false;
                break;
            }

            // 保存数据到本地
            if (CollectionUtils.isNotEmpty(list)) {
                for (int i = 0; i < list.size(); i++) {
                    saveRouteFromServer(list.get(i));
                }
            }

            //分页方案
            if (list != null && list.size() >= RouteSyncRequest.PAGE_SIZE) {
                continue;
            } else {
                finished = true;
                break;
            }
        }

        hasSynced = finished;
        // A LogoutEvent is posted on the default EventBus after both completed and failed syncs.
        EventBus.getDefault().post(new LogoutEvent());
    }

    /**
     * 保存服务端数据到本地
     */
    private synchronized void saveRouteFromServer(VygRoute item) {
        // Server routes are marked as this device's and upload-complete, and matched only by rid.
        // A match is passed to VygRoute.updateLocalRoute with item before updateRoute writes item;
        // otherwise item is inserted.
        item.isCurrentDevice = true;
        item.uploadStatus = TaskStatus.Complete;
        VygRoute unSynced = RouteDao.getInstance().getRouteByRid(item.rid);
        if (unSynced == null) {
            RouteDao.getInstance().insertLocalRoute(item);
        } else {
            VygRoute.updateLocalRoute(unSynced, item);
            RouteDao.getInstance().updateRoute(item);
        }
    }

    /**
     * 是否能同步
     */
    private synchronized boolean canSync() {
        // Right after a completed sync hasSynced is true, so loadRoutes reads only local data
        // until a login broadcast clears it.
        LogUtils.error(TAG, "canSync() hasSync=" + hasSynced);
        return AccountHelper.isLoggedIn()
                && NetworkUtils.isNetworkConnected()
                && !hasSynced;
    }
}
