/* Stand-in for the AMap navigation SDK (not served at the version the app fits): a plain replacement that lets the app's navigation code run. */
package com.amap.api.navi.model;

import java.util.ArrayList;
import java.util.List;

/** The calculated path: the given start, way points and end, in that order. */
public class AMapNaviPath {
    private final List<NaviLatLng> coordList;

    public AMapNaviPath(List<NaviLatLng> coordList) {
        this.coordList = new ArrayList<>(coordList);
    }

    public List<NaviLatLng> getCoordList() {
        return coordList;
    }
}
