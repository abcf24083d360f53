/*
 * Maps tile coordinates to cache file paths under VoyagerDirs.getMapDir(), with one folder per
 * tile source and, for tiles, one subfolder per zoom level. Tile names are the base-36 MD5 form of
 * a key built from source, x, y and zoom. Each directory getter creates its folder when missing
 * and ignores the mkdirs result.
 */
package cn.callalin.android.voyager.lib.framework.route;

import cn.callalin.android.voyager.lib.util.HashUtils;

import java.io.File;

public class TileCacheFiles {

    public static File getGoogleTileFile(int x, int y, int zoomLevel) {
        return getTileFile(x, y, zoomLevel, "y");
    }

    public static File getTileFile(int x, int y, int zoomLevel, String styles) {
        StringBuilder sb = new StringBuilder("google-earth");
        sb.append(x).append(",").append(y).append(",").append(zoomLevel);
        // Style "y" is left out of the key, so getGoogleTileFile and getTileFile with "y" name the
        // same file. Example: x=3, y=5, zoom 10 gives the key google-earth3,5,10, and style m
        // gives google-earth3,5,10,m.
        if (!"y".equals(styles)) {
            sb.append(",").append(styles);
        }
        String filename = HashUtils.md5ToBase36(sb.toString()) + ".tile";
        return new File(getGoogleTileDir(zoomLevel), filename);
    }

    public static File getOpenCycleTileFile(int x, int y, int zoomLevel) {
        String filename = HashUtils.md5ToBase36("open-cycle" + x + "," + y + "," + zoomLevel) + ".tile";
        return new File(getOpenCycleTileDir(zoomLevel), filename);
    }

    public static File getAmapDir() {
        File dir = new File(VoyagerDirs.getMapDir(), "amap");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getGoogleDir() {
        File dir = new File(VoyagerDirs.getMapDir(), "google");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getOpenCycleDir() {
        File dir = new File(VoyagerDirs.getMapDir(), "opencycle");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File getGoogleTileDir(int zoomLevel) {
        File dir = new File(getGoogleDir(), String.valueOf(zoomLevel));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File getOpenCycleTileDir(int zoomLevel) {
        File dir = new File(getOpenCycleDir(), String.valueOf(zoomLevel));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
