/*
 * List item model of type CONTACT_USER pairing a VygUserInfo with a mutable, nullable name string.
 */
package cn.callalin.android.voyager.lib.business.ucenter.follow.contacts.item

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo

class ContactUserViewModel(
    val user: VygUserInfo,
    var name: String?
) : VygBaseItemViewModel(VygBaseItemViewModel.Type.CONTACT_USER)
