/*
 * Turns a route's trace location into a TrackModel. A local path is used directly, and if that
 * file is gone the stored route record is checked for a newer path. A network URL is first
 * downloaded into a cache file whose name is a hash of the URL. Both cases go through
 * loadTrackPath, which hands parsing to TrackLoader according to routeVersion. If the caller asks
 * for it, the loaded trace list is reduced last.
 */
package cn.callalin.android.voyager.lib.business.route.track;

import android.webkit.URLUtil;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.route.VoyagerDirs;
import cn.callalin.android.voyager.lib.framework.task.core.FileDownloader;
import cn.callalin.android.voyager.lib.framework.task.core.StringPair;
import cn.callalin.android.voyager.lib.util.HashUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class RouteUtils {
    public static TrackModel loadTrack(VygRoute vygRoute) {
        return loadTrack(vygRoute, false);
    }

    /**
     * 加载track信息
     *
     * @param vygRoute vygRoute
     * @param reduce   是否规约线的复杂度
     * @return track信息
     */
    public static TrackModel loadTrack(VygRoute vygRoute, boolean reduce) {
        TrackModel trackModel = null;
        // A null route or an empty routeTrace gives null, not an empty model.
        if (vygRoute == null || StringUtils.isEmpty(vygRoute.routeTrace)) {
            return trackModel;
        }

        // The stored record is read only when the trace is neither a network URL nor an existing
        // local file. routeTrace is overwritten on the route passed in, so the caller's object
        // keeps the refreshed path.
        if (!URLUtil.isNetworkUrl(vygRoute.routeTrace) && !new File(vygRoute.routeTrace).exists()) {
            // 本地轨迹文件不存在时，从本地库重新获取轨迹地址
            VygRoute _vygRoute = RouteDao.getInstance().getRouteByLocalId(vygRoute.localId);
            if (_vygRoute != null && StringUtils.isNotEmpty(_vygRoute.routeTrace)) {
                vygRoute.routeTrace = _vygRoute.routeTrace;
            }
        }

        String url = vygRoute.routeTrace;
        if (URLUtil.isNetworkUrl(url)) {
            // The same URL always hashes to the same file name, so a trace downloaded once is
            // reused on later calls without another download.
            File localFile = getTraceCacheFile(url);
            if (!localFile.exists()) {
                FileDownloader download = new FileDownloader(new StringPair(vygRoute.routeTrace, localFile.getAbsolutePath()));
                // A failed download is only logged. The exists check below then finds no file and
                // the method returns null.
                try {
                    download.download();
                } catch (Exception e) {
                    LogUtils.error("RouteUtils", e.getMessage());
                }
            }

            if (localFile.exists()) {
                trackModel = loadTrackFile(vygRoute.routeVersion, localFile);
            }
        } else {
            trackModel = loadTrackFile(vygRoute.routeVersion, new File(url));
        }

        // Reduction runs only when it was requested and the trace list has at least one item.
        if (trackModel != null && CollectionUtils.isNotEmpty(trackModel.getTraceList()) && reduce) {
            trackModel.setTraceList(trackModel.reducer());
        }

        return trackModel;
    }

    private static TrackModel loadTrackFile(int routeVersion, File traceFile) {
        if (traceFile == null || !traceFile.exists()) {
            return null;
        }
        return loadTrackPath(routeVersion, traceFile.getAbsolutePath());
    }

    public static TrackModel loadTrackPath(int routeVersion, String traceLocalPath) {
        if (StringUtils.isEmpty(traceLocalPath) || !new File(traceLocalPath).exists()) {
            return null;
        }
        return new TrackLoader().load(routeVersion, traceLocalPath);
    }

    public static List<VygLatLng> routePoints(VygRoute vygRoute) {
        TrackModel track = loadTrack(vygRoute);
        // A null track gives a new empty list, so callers never get null here.
        return track == null ? new ArrayList<VygLatLng>() : track.getGpsPoints();
    }

    private static File getTraceCacheFile(String url) {
        return new File(VoyagerDirs.getPointListDir(),
                HashUtils.md5ToBase36(url));
    }
}
