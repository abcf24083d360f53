/*
 * Wraps a VygLoc as a list item of type COLLECTION_LOC_ITEM, so the adapter and binder can reach
 * the location.
 */
package cn.callalin.android.voyager.lib.business.ucenter.collection.loc

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.framework.model.VygLoc

internal class LocItemViewModel(val loc: VygLoc) :
    VygBaseItemViewModel(VygBaseItemViewModel.Type.COLLECTION_LOC_ITEM)
