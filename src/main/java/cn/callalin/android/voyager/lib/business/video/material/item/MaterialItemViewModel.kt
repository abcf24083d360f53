/*
 * Wraps one MediaDataItem as a list item of type MATERIAL_ITEM; MaterialItemPresenter reads it and
 * sets its selected flag.
 */
package cn.callalin.android.voyager.lib.business.video.material.item

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.video.material.MediaDataItem

class MaterialItemViewModel(val material: MediaDataItem) :
    VygBaseItemViewModel(VygBaseItemViewModel.Type.MATERIAL_ITEM)
