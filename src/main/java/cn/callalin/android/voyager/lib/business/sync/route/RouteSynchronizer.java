/*
 * Caches each synced route's media to local files on one background task: its trace file, cover
 * image and owner's avatar, then its points' media through PointSynchronizer. A URL is downloaded
 * only when it is a network URL and its target file does not exist yet. A failed download is
 * printed and the next step still runs.
 */
package cn.callalin.android.voyager.lib.business.sync.route;

import android.webkit.URLUtil;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.voyager.lib.business.route.RouteMediaHelper;
import cn.callalin.android.voyager.lib.business.route.RouteUtils;
import cn.callalin.android.voyager.lib.business.sync.point.PointSynchronizer;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.task.core.FileDownloader;
import cn.callalin.android.voyager.lib.framework.task.core.StringPair;

import java.io.File;
import java.util.List;

/**
 * 同步路线数据
 */
public class RouteSynchronizer {

    public void synchronize(final List<VygRoute> list) {
        LogUtils.error("RSynchronizer", "synchronize()");
        // An empty list schedules nothing; otherwise one task walks the routes in order.
        if (!CollectionUtils.isEmpty(list)) {
            LogUtils.error("RSynchronizer", "synchronize() list size: " + list.size());
            CallalinConfig.executeTask(
                    () -> {
                        for (int i = 0; i < list.size(); i++) {
                            cacheMedia(list.get(i));
                        }
                    }
            );
        }
    }

    private void cacheMedia(VygRoute item) {

        String strTrace = item.routeTrace; // 轨迹地址

        // 同步轨迹缓存
        if (URLUtil.isNetworkUrl(strTrace)) {
            // Traces go to the path from RouteUtils.getTraceFile, while the cover and avatar use
            // RouteMediaHelper.getMediaFile.
            File traceFile = RouteUtils.getTraceFile(strTrace);
            if (!traceFile.exists()) {
                FileDownloader trackDownloader = new FileDownloader(new StringPair(strTrace, traceFile.getAbsolutePath()));
                try {
                    trackDownloader.download();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 路线封面缓存
        String strCover = item.cover;
        if (URLUtil.isNetworkUrl(strCover)) {
            File imageFile = RouteMediaHelper.getMediaFile(strCover);
            if (!imageFile.exists()) {
                FileDownloader trackDownloader = new FileDownloader(new StringPair(strCover, imageFile.getAbsolutePath()));
                try {
                    trackDownloader.download();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 用户头像缓存
        String userAvatar = null;
        // A route without a user leaves the avatar URL null, which isNetworkUrl rejects, so this
        // step is skipped.
        if (item.user != null) {
            userAvatar = item.user.avatar;
        }
        if (URLUtil.isNetworkUrl(userAvatar)) {
            File avatarFile = RouteMediaHelper.getMediaFile(userAvatar);
            if (!avatarFile.exists()) {
                FileDownloader avatarDownloader = new FileDownloader(new StringPair(userAvatar, avatarFile.getAbsolutePath()));
                try {
                    avatarDownloader.download();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Point media are not fetched in this loop: PointSynchronizer schedules its own task for
        // this route's points, so they may download alongside or after later routes.
        PointSynchronizer pointSynchronizer = new PointSynchronizer();
        pointSynchronizer.synchronize(item.points);
    }


}
