/*
 * A serializable holder for an insertion-ordered map from HeaderKey groups to their photo lists.
 */
package cn.callalin.android.voyager.lib.business.route.detail

import cn.callalin.android.voyager.lib.framework.model.VygGpsModel

import java.io.Serializable

class LinkedHashMapWrapper(val map: LinkedHashMap<HeaderKey, ArrayList<VygGpsModel>>) : Serializable
