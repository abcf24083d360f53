/*
 * Serializable holder for a place's occupier data: a logo string, one optional user and an
 * optional list of users.
 */
package cn.callalin.android.voyager.lib.business.place.list

import cn.callalin.android.voyager.lib.framework.model.VygUserInfo

import java.io.Serializable

/**
 * @description 占领者列表
 */
class Occupier : Serializable {
    var logo: String = ""
    var user: VygUserInfo? = null
    var userList: List<VygUserInfo>? = null
}
