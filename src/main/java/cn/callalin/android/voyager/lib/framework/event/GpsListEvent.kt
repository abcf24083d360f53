/*
 * Wraps the caller's own ArrayList of GPS models, so later changes to it show through.
 */
package cn.callalin.android.voyager.lib.framework.event

import cn.callalin.android.voyager.lib.framework.model.VygGpsModel

class GpsListEvent(val imageList: ArrayList<VygGpsModel>){



}
