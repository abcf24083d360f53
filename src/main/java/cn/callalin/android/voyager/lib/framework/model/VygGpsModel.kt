/*
 * Serializable record pairing a path with a HeaderKey; date defaults to 0 and selected to false.
 */
package cn.callalin.android.voyager.lib.framework.model

import cn.callalin.android.voyager.lib.business.route.detail.HeaderKey
import java.io.Serializable

class VygGpsModel(val path: String?, var key: HeaderKey?, var date: Long = 0L,var selected:Boolean = false) : Serializable
