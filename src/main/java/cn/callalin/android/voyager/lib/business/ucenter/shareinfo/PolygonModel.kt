/*
 * Pairs polygon drawing options with their Provinces data and a center point, as one Serializable
 * value.
 */
package cn.callalin.android.voyager.lib.business.ucenter.shareinfo

import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.PolygonOptions

import java.io.Serializable

class PolygonModel(val options: PolygonOptions, val data: Provinces, val center: LatLng) : Serializable
