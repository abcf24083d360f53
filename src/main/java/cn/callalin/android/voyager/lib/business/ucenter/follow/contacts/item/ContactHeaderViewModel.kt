/*
 * List item model of type CONTACT_HEADER that carries one desc string.
 */
package cn.callalin.android.voyager.lib.business.ucenter.follow.contacts.item

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel

class ContactHeaderViewModel(
    val desc: String
): VygBaseItemViewModel(VygBaseItemViewModel.Type.CONTACT_HEADER)
