/*
 * Estimates offline tile sizes for a route over a range of zoom levels and measures or clears the
 * on-disk tile cache. buildTileLevelsInRange calls TileMath.tilesAlongPath once per zoom and
 * multiplies the tile count by the first tile's getFileSize. getCacheSize and clearCacheAsync
 * share the static clearing flag: while a clear runs on its background thread, the size query
 * skips the directory walk and returns 0.
 */
package cn.callalin.android.voyager.lib.business.map.tile;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.FileUtils2;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.voyager.lib.framework.db.dao.OfflineMapDao;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.route.TileCacheFiles;

import java.io.File;
import java.util.List;

public class TileUtils {

    private static boolean clearing = false;

    public static TileLevels buildTileLevels(List<VygLatLng> path) {
        // The default range covers zoom 1 through 19 inclusive.
        return buildTileLevelsInRange(path, 1, 19);
    }

    public static TileLevels buildTileLevelsInRange(List<VygLatLng> path, int minZoom, int maxZoom) {
        TileLevels result = new TileLevels(minZoom, maxZoom);
        for (int zoom = minZoom; zoom <= maxZoom; ++zoom) {
            List<TileKey> tileKeys = TileMath.tilesAlongPath(path, zoom);
            long size = 0;
            if (CollectionUtils.isNotEmpty(tileKeys)) {
                // Every tile at a level is counted at the first tile's file size, so 40 tiles of
                // size 15 give 600. Levels with no tiles keep size 0 and are still added.
                size = tileKeys.get(0).getFileSize() * tileKeys.size();
                result.totalSize += size;
            }
            result.addLevel(new TileLevel(zoom, size, tileKeys));
        }
        return result;
    }

    public static long getCacheSize() {
        long totalSize = 0;
        if (!clearing) {
            File root = TileCacheFiles.getGoogleDir();
            if (root != null && root.exists() && root.isDirectory()) {
                File[] zoomDirs = root.listFiles();
                if (zoomDirs == null || zoomDirs.length == 0) {
                    return totalSize;
                }
                for (File zoomDir : zoomDirs) {
                    if (zoomDir != null && zoomDir.exists() && zoomDir.isDirectory()) {
                        File[] files = zoomDir.listFiles();
                        if (files == null || files.length == 0) {
                            continue;
                        }
                        try {
                            int zoom = Integer.parseInt(zoomDir.getName());
                            // Only subdirectories named with an integer zoom from 1 to 20 count;
                            // each file is charged MapTileSource.scaleForZoom(zoom) instead of its
                            // own length, and non-numeric names are logged and skipped.
                            if (zoom > 0 && zoom < 21) {
                                totalSize += (files.length * MapTileSource.scaleForZoom(zoom));
                            }
                        } catch (NumberFormatException e) {
                            LogUtils.error("TileUtils", "瓦片图缓存文件路径错误");
                        }
                    }
                }
            }
        }
        return totalSize;
    }

    public static void clearCacheAsync() {
        if (!clearing) {
            // The flag is set before the thread starts, so a call made during a clear does
            // nothing; finally clears it even when deletion throws. Database rows are removed
            // before the tile files.
            clearing = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        OfflineMapDao.getInstance().deleteAll();
                        FileUtils2.deleteDir(TileCacheFiles.getGoogleDir());
                    } catch (Exception e) {
                        LogUtils.error("TileUtils", e.getMessage());
                    } finally {
                        clearing = false;
                    }
                }
            }).start();
        }
    }


}
