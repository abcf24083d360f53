/*
 * List item model of type CONTACT_PERSON wrapping one ContactsHelper.Person; it only holds that
 * value.
 */
package cn.callalin.android.voyager.lib.business.ucenter.follow.contacts.item

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.ucenter.follow.contacts.ContactsHelper

class ContactPersonViewModel(
    val person: ContactsHelper.Person
): VygBaseItemViewModel(VygBaseItemViewModel.Type.CONTACT_PERSON)
