/*
 * Keeps route points in the local database in step with the server and turns them into list item
 * models. loadPoints first runs a one-time local data fix. It then reads local points, or, when
 * logged in, online and not yet synced, it pages all points down from the server, stores them,
 * rereads the local set and starts background media caching. A login broadcast clears the synced
 * flag and runs the same sync on a worker task. Every method is synchronized on the single
 * instance, so a broadcast-driven sync and a UI load never interleave.
 */
package cn.callalin.android.voyager.lib.business.sync.point;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.NetworkUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.business.point.PointUtils;
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;
import cn.callalin.android.voyager.lib.framework.db.dao.PointDao;
import cn.callalin.android.voyager.lib.framework.event.PauseEvent;
import cn.callalin.android.voyager.lib.framework.login.AccountHelper;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus;
import cn.callalin.android.voyager.lib.util.PrefsUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 类描述：路线打点同步逻辑管理类
 */
public class PointSyncManager {

    private static final PointSyncManager instance = new PointSyncManager();

    public static PointSyncManager getInstance() {
        return instance;
    }

    /**
     * Set by syncAllPoints (true after the paging loop completes, false after a request failure)
     * and cleared on login; volatile because the receiver writes it outside the lock.
     */
    private volatile boolean hasSynced = false;

    private PointSyncManager() {
        // 注册Account的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.callalin.android.account.ACTION_LOGINED");
        intentFilter.addAction("cn.callalin.android.account.ACTION_LOGOUT");
        intentFilter.addAction("cn.callalin.android.account.ACTION_PROFILE_UPDATE");

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the login action is acted on; logout and profile-update intents also arrive
                // here but match no branch.
                if ("cn.callalin.android.account.ACTION_LOGINED".equals(intent.getAction())) {
                    hasSynced = false;
                    // The sync does network and database work, so it runs on CallalinConfig's task
                    // executor rather than inside onReceive.
                    CallalinConfig.executeTask(
                            () -> PointSyncManager.this.loadPointsForSync()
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
        // A preference flag makes the fix run once; it is written only after
        // fixCurrentDevicePoints returns, so an interrupted fix runs again next time.
        if (PrefsUtils.getBoolean("key_point_upgrade_1_8_1", false)) {
            LogUtils.debug("upgrade", "已经执行过1.8.1的打点数据库升级逻辑");
            return;
        }
        LogUtils.debug("upgrade", "开始执行过1.8.1的打点数据库升级逻辑");

        // 升级当前数据
        fixCurrentDevicePoints();

        PrefsUtils.putBoolean("key_point_upgrade_1_8_1", true);
    }

    /**
     * 将旧版本中属于当前设备或当前用户的打点标记为当前设备
     */
    private synchronized void fixCurrentDevicePoints() {
        List<VygPoint> points = PointDao.getInstance().findRootPoints();
        if (CollectionUtils.isNotEmpty(points)) {
            for (int i = 0; i < points.size(); i++) {
                VygPoint item = points.get(i);
                // A pid of 0 marks a point with no server id, which is claimed for this device;
                // points with a server id are claimed only when their user matches the logged-in
                // account, and are left unchanged while logged out.
                if (item.pid == 0) {
                    item.isCurrentDevice = true;
                    PointDao.getInstance().update(points.get(i));
                } else if (AccountHelper.isLoggedIn()) {
                    if (item.user != null && item.user.uid.equals(
                            AccountHelper.getCurrentCallalinId())) {
                        item.isCurrentDevice = true;
                        PointDao.getInstance().update(points.get(i));
                    }
                }
            }
        }
    }

    /**
     * 首次打开打点，加载数据，同步数据
     */
    public synchronized List<VygBaseItemViewModel> loadPoints() {
        upgradeDbIfNeeded();
        List<VygPoint> points = null;
        // When logged out, offline or already synced, the local table is the whole answer;
        // otherwise loadPointsForSync checks canSync again under the same lock.
        if (!canSync()) {
            points = loadLocalPoints();
        } else {
            points = loadPointsForSync();
        }
        return PointUtils.toItemModels(points);
    }

    /**
     * 获取本地Point数据，不做任何同步操作
     */
    private synchronized List<VygPoint> loadLocalPoints() {
        // Logged-in users get this device's points for their uid; anonymous users get the DAO's
        // anonymous set.
        if (AccountHelper.isLoggedIn()) {
            String uid = AccountHelper.getCurrentCallalinId();
            return PointDao.getInstance().findCurrentDeviceRouteByUid(uid);
        } else {
            return PointDao.getInstance().findAnonymousPoints();
        }
    }

    /**
     * 可同步时先同步数据，再加载本地数据并缓存多媒体
     */
    private synchronized List<VygPoint> loadPointsForSync() {
        List<VygPoint> points = null;
        if (!canSync()) {
            points = loadLocalPoints();
        } else {
            // Order matters: server pages are saved first so the reread includes them, and media
            // caching starts on the reread list and runs in the background after this method
            // returns.
            syncAllPoints();
            points = loadLocalPoints();
            PointSynchronizer pointSynchronizer = new PointSynchronizer();
            pointSynchronizer.synchronize(points);
        }
        return points;
    }

    /**
     * 同步数据
     */
    private synchronized void syncAllPoints() {
        boolean finished = true;
        String uid = AccountHelper.getCurrentCallalinId();
        StringBuilder sb = new StringBuilder();
        // Each pass rebuilds the id list from the database, so points saved from the previous page
        // can be sent on the next request. Only positive pids are sent, joined by commas with the
        // trailing comma cut: pids 0, 12, 15 give "12,15". With no server ids, an empty string is
        // sent.
        while (true) {
            sb.setLength(0);

            List<VygPoint> points = PointDao.getInstance().findCurrentDeviceByUid(uid);

            if (CollectionUtils.isNotEmpty(points)) {
                for (int i = 0; i < points.size(); i++) {
                    long pointPid = points.get(i).pid;
                    if (pointPid > 0) {
                        sb.append(pointPid).append(",");
                    }
                }
            }
            String strRids = sb.toString();
            if (StringUtils.isNotEmpty(strRids)) {
                strRids = strRids.substring(0, strRids.length() - 1);
            }

            List<VygPoint> list = null;

            // A request failure stops paging with finished false, so hasSynced stays false and the
            // next load or login retries; pages already saved stay stored.
            try {
                list = new PointSyncRequest().createRequest(strRids);
            } catch (Exception e) {
                LogUtils.error("PointSyncManager", "doSync()", e);
                finished = false;
                break;
            }

            // 保存数据到本地
            if (CollectionUtils.isNotEmpty(list)) {
                for (int i = 0; i < list.size(); i++) {
                    savePointFromServer(list.get(i));
                }
            }

            // 分页方案
            if (list != null && list.size() >= PointSyncRequest.PAGE_SIZE) {
                continue;
            } else {
                finished = true;
                break;
            }
        }

        hasSynced = finished;
        EventBus.getDefault().post(new PauseEvent());
    }

    /**
     * 保存服务端数据到本地
     */
    private synchronized void savePointFromServer(VygPoint item) {
        // Server points are marked as this device's and upload-complete. A local match by localId
        // or pid is passed with the server item to VygPoint.updateLocalPoint, and then item is
        // written with update; with no match, item is saved as new.
        item.isCurrentDevice = true;
        item.uploadStatus = TaskStatus.Complete;
        VygPoint unSynced = PointDao.getInstance().findByIdOrPid(item.localId, item.pid);
        if (unSynced == null) {
            PointDao.getInstance().save(item);
        } else {
            VygPoint.updateLocalPoint(unSynced, item);
            PointDao.getInstance().update(item);
        }
    }

    /**
     * 是否能同步
     */
    private synchronized boolean canSync() {
        return AccountHelper.isLoggedIn()
                && NetworkUtils.isNetworkConnected()
                && !hasSynced;
    }
}
