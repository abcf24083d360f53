/*
 * Static helpers for a route's files and status. Voice-point info and traces may be given as local
 * paths or as network URLs; a URL maps to a cached file named by HashUtils.md5ToBase36 of the URL,
 * in the voice-point or point-list directory, and that file is downloaded when missing. Loading
 * voice points parses the file as JSON, while downloading a trace records success on the route and
 * saves it through RouteDao. The delete helpers work out the same cache names, so they only find
 * files fetched from the same URL. The remaining methods decide download need, ownership by the
 * current account, nearness to a track, and a default name.
 */
package cn.callalin.android.voyager.lib.business.route;

import android.text.TextUtils;
import android.webkit.URLUtil;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.FileUtils2;
import cn.callalin.android.core.utils.IOUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.location.LocationUtils;
import cn.callalin.android.voyager.lib.framework.login.AccountHelper;
import cn.callalin.android.voyager.lib.framework.model.VoicePointsJson;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.model.VygVoicePoint;
import cn.callalin.android.voyager.lib.framework.route.VoyagerDirs;
import cn.callalin.android.voyager.lib.framework.task.core.FileDownloader;
import cn.callalin.android.voyager.lib.framework.task.core.StringPair;
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus;
import cn.callalin.android.voyager.lib.util.DateUtils;
import cn.callalin.android.voyager.lib.util.HashUtils;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RouteUtils {

    // 加载语音点
    public static List<VygVoicePoint> loadVoicePoints(VygRoute route) {
        // Returns null for a missing route or info path, and also when a remote file could not be
        // fetched; a download failure is logged and not thrown, unlike in downloadTrace.
        if (route == null || StringUtils.isEmpty(route.routeInfo)) {
            return null;
        }
        List<VygVoicePoint> voicePointList = null;
        String routeInfopath = route.routeInfo;
        if (URLUtil.isNetworkUrl(routeInfopath)) {
            File infoFile = getInfoFile(routeInfopath);
            // An existing cached file is reused as it is and is not downloaded again, even if the
            // remote content has changed.
            if (!infoFile.exists()) {
                FileDownloader fileDownloader = new FileDownloader(
                        new StringPair(route.routeInfo, infoFile.getAbsolutePath()));
                try {
                    fileDownloader.download();
                } catch (Exception e) {
                    LogUtils.error("RouteUtils", e.getMessage());
                }
            }
            // Checked again because the download may have failed and left no file.
            if (infoFile.exists()) {
                voicePointList = readVoicePoints(infoFile);
            }
        } else {
            // A non-URL path is read as a local file; readVoicePoints returns null if that file
            // does not exist.
            voicePointList = readVoicePoints(new File(routeInfopath));
        }
        return voicePointList;
    }

    /**
     * The same URL always gives the same file name, which is how loading, downloading and
     * deleteInfo find the same cached file.
     */
    public static File getInfoFile(String path) {
        return new File(VoyagerDirs.getVoicePointsDir(), HashUtils.md5ToBase36(path));
    }

    /**
     * Separates a missing file, which gives null, from an unreadable one, which gives an empty
     * list from parseVoicePoints.
     */
    private static List<VygVoicePoint> readVoicePoints(File infoFile) {
        String filePath;
        if (infoFile.exists()) {
            filePath = infoFile.getAbsolutePath();
            return parseVoicePoints(filePath);
        } else {
            return null;
        }
    }

    private static List<VygVoicePoint> parseVoicePoints(String filePath) {
        try {
            // The whole file is read into one string before parsing; an I/O failure is logged and
            // yields an empty list.
            String content = IOUtils.readToString(new FileInputStream(filePath));
            VoicePointsJson json = JSON.parseObject(content, VoicePointsJson.class);
            // If parsing yields no object, the result is an empty list; otherwise the value of
            // getVoicePoints is returned as it is.
            if (json != null) {
                return json.getVoicePoints();
            }
        } catch (IOException e) {
            LogUtils.error("RouteUtils", e.getMessage());
        }
        return new ArrayList<>();
    }

    // 判断轨迹是否需要下载
    public static boolean isTraceRemote(VygRoute route) {
        if (route == null || StringUtils.isEmpty(route.routeTrace)) {
            return false;
        }
        // True only for a non-empty trace path that is a network URL; local paths need no
        // download.
        return URLUtil.isNetworkUrl(route.routeTrace);
    }

    // 下载轨迹文件
    public static boolean downloadTrace(VygRoute route) throws Exception {
        if (route == null || StringUtils.isEmpty(route.routeTrace)) {
            return false;
        }
        // Unlike loadVoicePoints, download exceptions reach the caller, and a local path returns
        // false without changing the route.
        boolean downloaded = false;
        String trackPath = route.routeTrace;
        if (URLUtil.isNetworkUrl(trackPath)) {
            File infoFile = getTraceFile(trackPath);
            if (!infoFile.exists()) {
                FileDownloader fileDownloader = new FileDownloader(new StringPair(route.routeTrace, infoFile.getAbsolutePath()));
                fileDownloader.download();
            }
            // Example: when a URL's cached file already exists, the download is skipped, but
            // isTrace is still set, traceTime is stamped with the current time and the route is
            // upserted.
            if (infoFile.exists()) {
                downloaded = true;
                route.isTrace = true;
                route.traceTime = System.currentTimeMillis();
                RouteDao.getInstance().upsertRoute(route);
            }
        }
        return downloaded;
    }

    // 获取轨迹文件
    public static File getTraceFile(String path) {
        return new File(VoyagerDirs.getPointListDir(), HashUtils.md5ToBase36(path));
    }

    // 删除封面文件
    public static void deleteCover(VygRoute route) {
        if (route == null || StringUtils.isEmpty(route.cover)) {
            return;
        }
        // RouteMediaHelper handles removing the cover file.
        RouteMediaHelper.deleteMedia(route.cover);
    }

    // 删除轨迹文件
    public static void deleteTrace(VygRoute route) {
        if (route == null || StringUtils.isEmpty(route.routeTrace)) {
            return;
        }
        String tracePath = route.routeTrace;
        File file;
        // For a remote trace the cached copy is deleted; a local path is deleted in place.
        if (URLUtil.isNetworkUrl(tracePath)) {
            file = getTraceFile(tracePath);
        } else {
            file = new File(tracePath);
        }

        // 删除轨迹文件
        if (file.exists()) {
            FileUtils2.deleteFile(file);
        }

        // 删除信息点介绍文件
        int index = file.getName().lastIndexOf(".");
        // Example: a trace file named track.json yields track-i.txt in the same folder; a cache
        // file with no dot in its name gets -i.txt appended to the whole name.
        if (index == -1) {
            index = file.getName().length();
        }
        String infoName = file.getName().substring(0, index) + "-i.txt";
        file = new File(file.getParent(), infoName);
        // Deleted without an exists check, unlike the trace file above.
        FileUtils2.deleteFile(file);
    }

    // 删除信息点介绍文件
    public static void deleteInfo(VygRoute route) {
        if (route == null || StringUtils.isEmpty(route.routeInfo)) {
            return;
        }
        String infoPath = route.routeInfo;
        File file;
        // The file is resolved the same way as in loadVoicePoints, so for a remote info path only
        // the cached copy is removed.
        if (URLUtil.isNetworkUrl(infoPath)) {
            file = getInfoFile(infoPath);
        } else {
            file = new File(infoPath);
        }
        if (file.exists()) {
            FileUtils2.deleteFile(file);
        }
    }

    // 判断下载状态
    public static boolean needsDownload(VygRoute route) {
        if (route != null) {
            // Waiting or Running means a download is already under way, so no new one is needed.
            if (route.downloadStatus == TaskStatus.Waiting || route.downloadStatus == TaskStatus.Running) {
                return false;
            } else if (route.downloadStatus != TaskStatus.Complete || route.downloadTileLevel != 19 || !route.downloadMedia) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    // 判断路线数据是否属于当前用户
    public static boolean isOwnedByCurrentUser(VygRoute route) {
        // On this device, a logged-in user must match a non-empty uid, ignoring case; a logged-out
        // user needs the uid to be empty; a route with no user, or one with an empty uid while
        // logged in, counts as owned.
        if (route.isCurrentDevice) {
            if (AccountHelper.isLoggedIn()) {
                if (route.user != null && !StringUtils.isEmpty(route.user.uid)) {
                    return AccountHelper.getCurrentCallalinId().equalsIgnoreCase(route.user.uid);
                }
            } else {
                if (route.user != null) {
                    return StringUtils.isEmpty(route.user.uid);
                }
            }
            return true;
        } else {
            // For a route from another device, only a logged-in user whose id matches the route's
            // uid, ignoring case, owns it.
            if (AccountHelper.isLoggedIn()) {
                if (route.user != null) {
                    if (AccountHelper.getCurrentCallalinId().equalsIgnoreCase(route.user.uid)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    public static boolean isNearRoute(VygRoute route, double lat, double lng, int length) {
        // The track is loaded through the track package's RouteUtils, which shares this class's
        // simple name and is therefore fully qualified.
        List<VygLatLng> gpsPoints = cn.callalin.android.voyager.lib.business.route.track.RouteUtils.loadTrack(route).getGpsPoints();
        if(CollectionUtils.isEmpty(gpsPoints)) return false;
        LatLng latlng = new LatLng(lat, lng);
        // Returns at the first track point strictly closer than length; a track with no points is
        // never near.
        for(int i=0; i<gpsPoints.size(); i++) {
            LatLng latLng1 = new LatLng(gpsPoints.get(i).lat, gpsPoints.get(i).lng);
            float distance = (float) LocationUtils.lineDistance(latLng1, latlng);
            if(distance < length) return true;
        }
        return false;
    }


    // 自动生成路线名
    public static String buildRouteName(long createTime, PoiAddress startPoi, PoiAddress endPoi) {
        // Starts with createTime formatted as yyyyMMdd. It then adds one city when only one POI is
        // given or when both share a city, adds start-hyphen-end when the cities differ, and adds
        // nothing when both POIs are null.
        String autoName = DateUtils.formatDate(createTime, "yyyyMMdd");
        if(startPoi == null){
            if(endPoi != null){
                autoName += endPoi.cityName;
            }
        }else if(endPoi == null){
            autoName += startPoi.cityName;
        }else if(TextUtils.equals(startPoi.cityName, endPoi.cityName)) {
            autoName += startPoi.cityName;
        } else {
            autoName += startPoi.cityName + "-" + endPoi.cityName;
        }
        return autoName;
    }

}
