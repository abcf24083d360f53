/*
 * Holds the coordinate of one added point in a distance measurement.
 */
package cn.callalin.android.voyager.lib.business.home.measure

import cn.callalin.android.voyager.lib.framework.model.VygLatLng

class MeasurePoint(val latLng: VygLatLng)
