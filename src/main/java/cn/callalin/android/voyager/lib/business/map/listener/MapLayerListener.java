package cn.callalin.android.voyager.lib.business.map.listener;

/**
 * Told when the map's base layer changes (AMapController, the layer dialogs).
 */
public interface MapLayerListener {
    void onLayerChanged(MapLayerType type);
}
