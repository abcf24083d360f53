/*
 * Carries a FeedVideo together with the FeedImageItem that serves as its cover, as a list item of
 * type MEDIA_LIST_VIDEO. VideoItemHolder reads the image item when it binds.
 */
package cn.callalin.android.voyager.lib.business.media.list.model

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedImage
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedVideo

class VideoItemViewModel(val feedVideo: FeedVideo,
                         val feedImageItem: FeedImage.FeedImageItem)
    : VygBaseItemViewModel(VygBaseItemViewModel.Type.MEDIA_LIST_VIDEO)
