/*
 * Manages tile overlays on one AMap: a fixed placeholder overlay built from a bundled image and,
 * for the Google and OpenCycle layer types, an overlay of third-party tiles. setLayerType is the
 * single entry point; it first drops the third-party overlay, then adds or removes overlays for
 * the new type. The third-party overlay sits at zIndex 2 above the placeholder at zIndex 1, so the
 * placeholder image shows where no real tile is drawn. Tile URLs come from TileKey subclasses
 * chosen per layer type. Below API 23 AMap fetches the URLs itself; from API 23 ImageTileProvider
 * downloads and re-encodes the tiles.
 */
package cn.callalin.android.voyager.lib.business.map.controller;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.IOUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.voyager.lib.business.map.listener.MapLayerType;
import cn.callalin.android.voyager.lib.business.map.tile.GoogleMapTile;
import cn.callalin.android.voyager.lib.business.map.tile.LayeredGoogleTile;
import cn.callalin.android.voyager.lib.business.map.tile.OpenCycleMapTile;
import cn.callalin.android.voyager.lib.business.map.tile.TileKey;
import cn.callalin.android.voyager.lib.framework.imageload.BitmapLoader;
import cn.callalin.android.voyager.lib.framework.route.TileCacheFiles;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Tile;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.TileProvider;
import com.amap.api.maps.model.UrlTileProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 瓦片地图管理器
 */
public class TileOverlayController {

    private static final String TAG = TileOverlayController.class.getSimpleName();

    private AMap aMap;
    private TileOverlay tileOverlay;
    /**
     * Kept across switches between third-party types; only the Gaode types remove it.
     */
    private TileOverlay placeholderOverlay;
    private int tileSize = 256;
    /**
     * Read for each tile request of the GOOGLE_EARTH type only, so setLanguage takes effect for
     * tiles fetched after the call.
     */
    private String mapLanguage = "y"; // 瓦片地图的语言参数
    /**
     * A single Tile object returned for every position and zoom of the placeholder overlay.
     */
    private Tile placeholderTile;

    public TileOverlayController(AMap map) {
        this.aMap = map;
        // 加载兜底图
        loadPlaceholderTile();
    }

    // 加载兜底图

    private void loadPlaceholderTile() {
        AssetManager assetManager = CallalinConfig.getContext().getAssets();
        // 加载兜底图
        InputStream avatarIs = null;
        try {
            avatarIs = assetManager.open("vyg__tile_loading.png");
        } catch (IOException e) {
            LogUtils.debug("", e.getMessage());
        }
        // The asset is decoded and then re-compressed as PNG, so the tile gets encoded image bytes
        // for its declared 256 by 256 size.
        Bitmap tmp = BitmapFactory.decodeStream(avatarIs);
        IOUtils.closeQuietly(avatarIs);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        tmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] tile = baos.toByteArray();

        // 生成默认瓦片
        placeholderTile = Tile.obtain(tileSize, tileSize, tile);
    }

    // --layer-------------------------

    public void setLayerType(MapLayerType layerType) {
        // 首先摧毁之前的层
        removeTileOverlay();

        // 判断是否需要加载Google地图
        switch (layerType) {
            // The Gaode types need neither overlay, so both are removed and only the base map
            // shows.
            case GAODE_2D: // 高德地图不需要加载第三方的瓦片地图
            case GAODE_EARTH:
                // 移除兜底图
                removePlaceholderOverlay();
                break;

            // The placeholder is added before the tile overlay. addPlaceholderOverlay does nothing
            // if one already exists, so switching from GOOGLE_2D to OPEN_CYCLE keeps the same
            // placeholder and replaces only the tile overlay.
            case OPEN_CYCLE: // OpenCycle
            case GOOGLE_2D: // GoogleMap地图
            case GOOGLE_EARTH: // Google地球
                // 新建兜底图
                addPlaceholderOverlay();
                // 新建第三方的瓦片地图
                addTileOverlay(layerType);
                break;

            // Only the placeholder remains, since the tile overlay was already removed at the top.
            case DEFAULT_LOADING: // 兜底图
                // 新建兜底图
                addPlaceholderOverlay();
                break;

        }
    }

    private void removeTileOverlay() {
        if (tileOverlay != null) {
            tileOverlay.remove();
            tileOverlay = null;
        }
    }

    private void removePlaceholderOverlay() {
        if (placeholderOverlay != null) {
            placeholderOverlay.remove();
            placeholderOverlay = null;
        }
    }

    public void setLanguage(String language) {
        this.mapLanguage = language;
    }

    private void addTileOverlay(final MapLayerType type) {
        TileOverlayOptions options = new TileOverlayOptions();
        TileProvider provider = createTileProvider(type);
        options.tileProvider(provider);
        // Tiles are cached both in memory and on disk, in the directory from
        // TileCacheFiles.getAmapDir.
        options.diskCacheEnabled(true)
                .diskCacheDir(TileCacheFiles.getAmapDir().getAbsolutePath())
                .diskCacheSize(20480)
                .memoryCacheEnabled(true)
                .memCacheSize(5 * 1024)
                .zIndex(2f);

        tileOverlay = aMap.addTileOverlay(options);
    }

    private TileProvider createTileProvider(final MapLayerType type) {
        // The provider captures the layer type, so each type change needs a new provider and
        // therefore a new overlay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // API 23及以上自行下载瓦片图片
            return new ImageTileProvider(256, 256) {
                @Override
                public URL getTileUrl(int x, int y, int z) {
                    return buildTileUrl(type, x, y, z);
                }

                @Override
                public Tile getTile(int x, int y, int z) {
                    return super.getTile(x, y, z);
                }
            };
        } else {
            // 由高德按URL加载瓦片
            return new UrlTileProvider(256, 256) {
                @Override
                public URL getTileUrl(int x, int y, int z) {
                    return buildTileUrl(type, x, y, z);
                }
            };
        }
    }

    private void addPlaceholderOverlay() {
        if (placeholderOverlay == null) {
            TileOverlayOptions options = new TileOverlayOptions();

            TileProvider provider = new TileProvider() {
                @Override
                public Tile getTile(int x, int y, int zoom) {
                    return placeholderTile;
                }

                @Override
                public int getTileWidth() {
                    return tileSize;
                }

                @Override
                public int getTileHeight() {
                    return tileSize;
                }
            };
            options.tileProvider(provider).memoryCacheEnabled(true).zIndex(1f);

            placeholderOverlay = aMap.addTileOverlay(options);
        }
    }

    private URL buildTileUrl(MapLayerType layerType, int x, int y, int z) {
        URL url = null;
        try {
            // Any failure is logged and yields a null URL, including a layer type that
            // createTileRequest maps to null.
            url = new URL(createTileRequest(layerType, x, y, z).getUrl());
        } catch (Exception e) {
            LogUtils.debug(TAG, e.getMessage());
        }
        return url;
    }

    /**
     * Only the three third-party types produce a key; the Gaode and placeholder types return null.
     */
    private TileKey createTileRequest(MapLayerType layerType, int x, int y, int z) {
        TileKey tileRequest = null;

        switch (layerType) {
            case GOOGLE_2D: // GoogleMap地图
                tileRequest = new GoogleMapTile(x, y, z);
                break;
            case GOOGLE_EARTH: // Google地球
                tileRequest = new LayeredGoogleTile(x, y, z, mapLanguage);
                break;
            case OPEN_CYCLE: // OpenCycle
                tileRequest = new OpenCycleMapTile(x, y, z);
                break;
            default:
                break;
        }

        return tileRequest;
    }

    private static abstract class ImageTileProvider implements TileProvider {

        private final int tileWidth;
        private final int tileHeight;

        public ImageTileProvider(int tileWidth, int tileHeight) {
            super();
            this.tileWidth = tileWidth;
            this.tileHeight = tileHeight;
        }

        @Override
        public Tile getTile(int x, int y, int z) {
            // Starts as TileProvider.NO_TILE, so a missing URL, an empty download or an exception
            // all report that no tile exists.
            Tile tile = NO_TILE;
            URL tileUrl = getTileUrl(x, y, z);
            if (tileUrl != null) {
                try {
                    // The downloaded bitmap is re-encoded as JPEG at quality 100 and wrapped with
                    // this provider's declared size, which is 256 by 256 here.
                    Bitmap bitmap = BitmapLoader.loadThumbnail(tileUrl.toString(), 50);
                    if (bitmap != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        tile = Tile.obtain(tileWidth, tileHeight, baos.toByteArray());
                    }
                } catch (Exception e) {
                    LogUtils.error(TAG, e.getMessage());
                }
            }
            return tile;
        }

        @Override
        public int getTileWidth() {
            return tileWidth;
        }

        @Override
        public int getTileHeight() {
            return tileHeight;
        }

        public abstract URL getTileUrl(int x, int y, int z);
    }

}
