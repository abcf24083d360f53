/*
 * Pairs a FollowType with the user info it applies to.
 */
package cn.callalin.android.voyager.lib.framework.event

import cn.callalin.android.voyager.lib.framework.model.VygUserInfo

class FollowEvent(val type: FollowType, val userInfo: VygUserInfo)
