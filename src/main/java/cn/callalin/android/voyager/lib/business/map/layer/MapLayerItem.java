/*
 * Holds one map layer choice for the layer menu's horizontal list: the layer type, thumbnail
 * resource and title are fixed, while selected changes as the user picks a layer.
 */
package cn.callalin.android.voyager.lib.business.map.layer;

import cn.callalin.android.voyager.lib.business.map.listener.MapLayerType;

/**
 * 地图图层选择
 */
public final class MapLayerItem {
    public final MapLayerType layerType;
    public final int iconRes;
    public final String title;
    public boolean selected;//是否被选中

    public MapLayerItem(MapLayerType layerType, int iconRes, String title, boolean selected) {
        this.layerType = layerType;
        this.iconRes = iconRes;
        this.title = title;
        this.selected = selected;
    }
}
