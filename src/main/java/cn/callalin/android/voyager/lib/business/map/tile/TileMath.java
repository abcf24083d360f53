/*
 * Converts longitude and latitude into column and row indices on a grid of 2^zoom tiles per side,
 * and lists the tiles covering a path or a bounding box. tilesAlongPath drops null and invalid
 * points, then asks tilesInBounds for the rectangle spanned by each consecutive pair and merges
 * the results in a set, so tiles shared by neighbouring segments appear once. Both bounds methods
 * map their two corners through tileAt and fill every column and row between them with
 * LayeredGoogleTile keys.
 */
package cn.callalin.android.voyager.lib.business.map.tile;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.voyager.lib.framework.location.CoordinateTransform;
import cn.callalin.android.voyager.lib.framework.location.LocationUtils;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TileMath {
    /**
     * 给定路径的瓦片列表
     *
     * @param path 路径的点集
     * @param zoom 缩放层级
     * @return 瓦片列表
     */
    public static List<TileKey> tilesAlongPath(List<VygLatLng> path, int zoom) {
        // An empty input, or one with no valid points left after filtering, yields null rather
        // than an empty list.
        if (CollectionUtils.isEmpty(path)) {
            return null;
        }

        // 过滤无效坐标
        List<VygLatLng> validPath = new ArrayList<>();
        for (VygLatLng vygLatLng : path) {
            if (vygLatLng == null) {
                continue;
            }
            if (LocationUtils.isValidCoordinate(vygLatLng.lng, vygLatLng.lat)) {
                validPath.add(vygLatLng);
            }
        }
        if (CollectionUtils.isEmpty(validPath)) {
            return null;
        }

        Set<TileKey> tileKeys = new HashSet<>();
        int size = validPath.size();
        // A lone point is passed as both corners, giving just the tile that contains it.
        if (size == 1) {
            VygLatLng point = validPath.get(0);
            tileKeys.addAll(tilesInBounds(point, point, zoom, true));
        } else {
            // Each segment adds its whole bounding rectangle, so a diagonal segment covers more
            // than the tiles it crosses: corners in tiles (10,20) and (12,21) add six tiles, x
            // 10..12 by y 20..21.
            for (int i = 0; i < size - 1; ++i) {
                Set<TileKey> tilesInBounds = tilesInBounds(validPath.get(i), validPath.get(i + 1), zoom, true);
                tileKeys.addAll(tilesInBounds);
            }
        }

        return new ArrayList<>(tileKeys);
    }

    public static Set<TileKey> tilesInBounds(VygLatLng latLngSW, VygLatLng latLngNE, int zoom, boolean needTransform) {
        // With needTransform both corners go through CoordinateTransform.toGcj02 before indexing;
        // otherwise they are indexed as given. Taking min and max per axis lets the corners arrive
        // in either order.
        if (needTransform) {
            VygLatLng gcj02SW = CoordinateTransform.toGcj02(latLngSW.lng, latLngSW.lat);
            VygLatLng gcj02NE = CoordinateTransform.toGcj02(latLngNE.lng, latLngNE.lat);
            TileKey leftBottom = tileAt(gcj02SW.lng, gcj02SW.lat, zoom);
            TileKey rightTop = tileAt(gcj02NE.lng, gcj02NE.lat, zoom);

            Set<TileKey> tiles = new HashSet<>();
            int xMin = Math.min(leftBottom.getX(), rightTop.getX());
            int xMax = Math.max(leftBottom.getX(), rightTop.getX());
            int yMin = Math.min(leftBottom.getY(), rightTop.getY());
            int yMax = Math.max(leftBottom.getY(), rightTop.getY());
            for (int x = xMin; x <= xMax; ++x) {
                for (int y = yMin; y <= yMax; ++y) {
                    tiles.add(new LayeredGoogleTile(x, y, zoom));
                }
            }
            return tiles;
        } else {
            TileKey leftBottom = tileAt(latLngSW.lng, latLngSW.lat, zoom);
            TileKey rightTop = tileAt(latLngNE.lng, latLngNE.lat, zoom);

            Set<TileKey> tiles = new HashSet<>();
            int xMin = Math.min(leftBottom.getX(), rightTop.getX());
            int xMax = Math.max(leftBottom.getX(), rightTop.getX());
            int yMin = Math.min(leftBottom.getY(), rightTop.getY());
            int yMax = Math.max(leftBottom.getY(), rightTop.getY());
            for (int x = xMin; x <= xMax; ++x) {
                for (int y = yMin; y <= yMax; ++y) {
                    tiles.add(new LayeredGoogleTile(x, y, zoom));
                }
            }
            return tiles;
        }
    }

    public static Set<TileKey> tilesInExpandedBounds(VygLatLng latLngSW, VygLatLng latLngNE, int zoom) {
        TileKey leftBottom = tileAt(latLngSW.lng, latLngSW.lat, zoom);
        TileKey rightTop = tileAt(latLngNE.lng, latLngNE.lat, zoom);

        Set<TileKey> tiles = new HashSet<>();
        // The box is widened by twice its span on each side, with lower bounds clamped at 0; for
        // example x from 10 to 12 becomes 6 to 16. Corners are indexed without coordinate
        // conversion.
        int xMin = Math.max(0, leftBottom.getX() - (rightTop.getX() - leftBottom.getX()) * 2);
        int xMax = rightTop.getX() + (rightTop.getX() - leftBottom.getX()) * 2;
        int yMin = Math.max(0, leftBottom.getY() - (rightTop.getY() - leftBottom.getY()) * 2);
        int yMax = rightTop.getY() + (rightTop.getY() - leftBottom.getY()) * 2;
        for (int x = xMin; x <= xMax; ++x) {
            for (int y = yMin; y <= yMax; ++y) {
                tiles.add(new LayeredGoogleTile(x, y, zoom));
            }
        }
        return tiles;
    }

    private static TileKey tileAt(double lng, double lat, int zoom) {
        return new LayeredGoogleTile(
                longitudeToTileX(lng, zoom),
                latitudeToTileY(lat, zoom),
                zoom);
    }

    private static int tilesPerAxis(int zoom) {
        // The double from Math.pow is cast to int, so zoom 19 gives 524288 tiles per axis.
        return (int) Math.pow(2, zoom);
    }

    private static int longitudeToTileX(double lng, int zoom) {
        int n = tilesPerAxis(zoom);
        // Longitude maps linearly onto columns: -180 gives column 0, and at zoom 2 longitude 0
        // gives floor(180 / 360 * 4) = 2.
        return (int) Math.floor((lng + 180) / 360 * n);
    }

    private static int latitudeToTileY(double lat, int zoom) {
        int n = tilesPerAxis(zoom);
        double latRad = lat * Math.PI / 180;
        double sinOfLat = Math.log(Math.tan(latRad) + 1 / Math.cos(latRad));
        // Mercator projection of latitude onto rows: at the equator the log term is 0, so the row
        // is floor(n / 2), which is 2 at zoom 2; northern latitudes give smaller rows.
        return (int) Math.floor((1 - (sinOfLat / Math.PI)) / 2 * n);
    }
}
