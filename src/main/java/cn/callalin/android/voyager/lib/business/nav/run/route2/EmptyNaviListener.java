/*
 * Gives empty bodies to every AMapNaviListener callback, so a subclass overrides just the
 * navigation events it needs and the rest are dropped. The class keeps no fields and no method
 * reads its arguments, so the nullable parameters are never dereferenced here. Several callbacks
 * come as overloads that differ only in parameters, and each overload has to be overridden
 * separately.
 */
package cn.callalin.android.voyager.lib.business.nav.run.route2;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.autonavi.tbt.TrafficFacilityInfo;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public class EmptyNaviListener implements AMapNaviListener {
    /**
     * Empty, so a failed navigation start-up goes unnoticed unless a subclass overrides this.
     */
    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onStartNavi(int type) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    /**
     * Location fixes are dropped here; tracking position needs an override.
     */
    @Override
    public void onLocationChange(@Nullable AMapNaviLocation aMapNaviLocation) {

    }

    /**
     * Separate from the one-argument onGetNavigationText further down; overriding only one of the
     * two leaves calls to the other ignored.
     */
    @Override
    public void onGetNavigationText(int type, @Nullable String text) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArriveDestination() {

    }

    /**
     * Pairs with the AMapCalcRouteResult overload further down; each is empty and has to be
     * overridden on its own.
     */
    @Override
    public void onCalculateRouteFailure(int errorCode) {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onArrivedWayPoint(int index) {

    }

    @Override
    public void onGpsOpenStatus(boolean enabled) {

    }

    /**
     * Not the same callback as onNaviInfoUpdated at the end of the class, which is also empty.
     */
    @Override
    public void onNaviInfoUpdate(@Nullable NaviInfo naviInfo) {

    }

    @Override
    public void updateCameraInfo(@Nullable AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }

    /**
     * Takes a start and end camera plus a status int, none of which is used here.
     */
    @Override
    public void updateIntervalCameraInfo(@Nullable AMapNaviCameraInfo start, @Nullable AMapNaviCameraInfo end, int status) {

    }

    @Override
    public void onServiceAreaUpdate(@Nullable AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    @Override
    public void showCross(@Nullable AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showModeCross(@Nullable AMapModelCross aMapModelCross) {

    }

    @Override
    public void hideModeCross() {

    }

    /**
     * The byte arrays are not read here; the single AMapLaneInfo overload below is a distinct
     * callback.
     */
    @Override
    public void showLaneInfo(@Nullable AMapLaneInfo[] aMapLaneInfos, @Nullable byte[] background, @Nullable byte[] recommended) {

    }

    @Override
    public void showLaneInfo(@Nullable AMapLaneInfo aMapLaneInfo) {

    }

    @Override
    public void hideLaneInfo() {

    }

    /**
     * Receives route ids as an int array, independent of the AMapCalcRouteResult overload that
     * follows.
     */
    @Override
    public void onCalculateRouteSuccess(@Nullable int[] routeIds) {

    }

    @Override
    public void onCalculateRouteSuccess(@Nullable AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void onCalculateRouteFailure(@Nullable AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void notifyParallelRoad(int type) {

    }

    /**
     * First of three OnUpdateTrafficFacility overloads, taking a single item, an array and a
     * TrafficFacilityInfo respectively; all three are empty.
     */
    @Override
    public void OnUpdateTrafficFacility(@Nullable AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(@Nullable AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void OnUpdateTrafficFacility(@Nullable TrafficFacilityInfo trafficFacilityInfo) {

    }

    @Override
    public void updateAimlessModeStatistics(@Nullable AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(@Nullable AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void onPlayRing(int type) {

    }

    @Override
    public void onNaviRouteNotify(@Nullable AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

    }

    @Override
    public void onGetNavigationText(@Nullable String text) {

    }

    @Override
    public void onNaviInfoUpdated(@Nullable AMapNaviInfo aMapNaviInfo) {

    }
}
