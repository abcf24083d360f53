package cn.callalin.android.voyager.lib.business.map.listener;

import cn.callalin.android.voyager.lib.util.PrefsUtils;

/**
 * The map's base layer. The chosen layer is kept in the preferences, so every map opens on it.
 */
public enum MapLayerType {
    GAODE_2D, GAODE_EARTH, GOOGLE_2D, GOOGLE_EARTH, OPEN_CYCLE, DEFAULT_LOADING;

    private static final String KEY_MAP_LAYER = "key_map_layer_type";

    /**
     * The stored layer; the Gaode 2D map when none is stored or the stored name is unknown.
     */
    public static MapLayerType getCache() {
        String name = PrefsUtils.getString(KEY_MAP_LAYER, GAODE_2D.name());
        for (MapLayerType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return GAODE_2D;
    }

    public static void setCache(MapLayerType type) {
        if (type != null) {
            PrefsUtils.putString(KEY_MAP_LAYER, type.name());
        }
    }
}
