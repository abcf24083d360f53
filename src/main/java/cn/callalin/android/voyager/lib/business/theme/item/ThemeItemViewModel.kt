/*
 * Row model for the theme list that wraps one FeedSection and tags the item with the
 * THEME_LIST_ITEM type.
 */
package cn.callalin.android.voyager.lib.business.theme.item

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection

class ThemeItemViewModel(val theme: FeedSection) : VygBaseItemViewModel(VygBaseItemViewModel.Type.THEME_LIST_ITEM)
