/* Stand-in for the AMap navigation SDK (not served at the version the app fits): a plain replacement that lets the app's navigation code run. */
package com.amap.api.navi.model;

/** Outcome of one route calculation: 0 is the first calculation, other types are recalculations. */
public class AMapCalcRouteResult {
    private final int calcRouteType;
    private final int errorCode;
    private final String errorDetail;

    public AMapCalcRouteResult(int calcRouteType, int errorCode, String errorDetail) {
        this.calcRouteType = calcRouteType;
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
    }

    public int getCalcRouteType() {
        return calcRouteType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
