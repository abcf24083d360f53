/*
 * A Serializable route name with a mutable selection flag.
 */
package cn.callalin.android.voyager.lib.business.trace.paser

import java.io.Serializable

class RouteViewModel(var routeName: String, var isSelected: Boolean) : Serializable
