/*
 * Wraps a PlaceModel with a mutable selected flag that starts false.
 */
package cn.callalin.android.voyager.lib.business.place

import cn.callalin.android.voyager.lib.business.place.list.PlaceModel

class SelectablePlace(val place: PlaceModel) {

    var selected: Boolean = false
}
