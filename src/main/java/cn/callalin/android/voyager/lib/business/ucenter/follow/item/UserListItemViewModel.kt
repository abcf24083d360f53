/*
 * Carries one user for a list row, typed USER_LIST_ITEM. The follow button shows unless
 * showFollowButton is false.
 */
package cn.callalin.android.voyager.lib.business.ucenter.follow.item

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo

class UserListItemViewModel(val user: VygUserInfo, val showFollowButton: Boolean = true)
    : VygBaseItemViewModel(VygBaseItemViewModel.Type.USER_LIST_ITEM)
