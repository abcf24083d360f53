/*
 * Item model for the search row that shows a group of users; SearchUserGatherPresenter binds its
 * userList.
 */
package cn.callalin.android.voyager.lib.business.search.item.viewmodel

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo

class SearchUserGatherViewModel(val userList: List<VygUserInfo>) : VygBaseItemViewModel(VygBaseItemViewModel.Type.SEARCH_USER_GATHER) {
}
