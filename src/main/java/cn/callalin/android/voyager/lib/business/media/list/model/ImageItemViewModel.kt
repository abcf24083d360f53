/*
 * Wraps one FeedImageItem as a list item of type MEDIA_LIST_IMAGE, and ImageItemHolder reads it to
 * choose its cover url.
 */
package cn.callalin.android.voyager.lib.business.media.list.model

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedImage

class ImageItemViewModel(val feedImageItem: FeedImage.FeedImageItem)
    : VygBaseItemViewModel(VygBaseItemViewModel.Type.MEDIA_LIST_IMAGE)
