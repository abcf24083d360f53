/*
 * Mutable record bundling a long timestamp with a VygRoute and its TileLevels map info. The
 * constructor sets all three public fields, and callers may reassign them later.
 */
package cn.callalin.android.voyager.lib.business.route.list.model;

import cn.callalin.android.voyager.lib.business.map.tile.TileLevels;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

public class RouteRecord {

    public long timestamp;

    /**
     * 路线
     */
    public VygRoute route;

    public TileLevels mapInfo;

    public RouteRecord(long timestamp, VygRoute route, TileLevels mapInfo) {
        this.timestamp = timestamp;
        this.route = route;
        this.mapInfo = mapInfo;
    }
}
