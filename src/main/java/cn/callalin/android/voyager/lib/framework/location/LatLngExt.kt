package cn.callalin.android.voyager.lib.framework.location

import com.amap.api.maps.model.LatLng

/**
 * Great-circle distance to another point, as LocationUtils.greatCircleDistance gives it.
 */
fun LatLng.greatCircleDistance(other: LatLng): Double = LocationUtils.greatCircleDistance(this, other)
