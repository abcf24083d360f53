/*
 * Picks a layout type from at most the first six images and reorders those images for that layout.
 * resolveType sorts the list into all portrait, all non-portrait or mixed, then chooses a type by
 * count. It then calls adjustOrder, which swaps entries in place. An empty list gives Error and is
 * not touched.
 */
package cn.callalin.android.voyager.lib.business.circle.multiImg

import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedImage
import java.util.Collections

class MultiImgTypeResolver {

    fun resolveType(feedImageListParam: MutableList<FeedImage>): MultiImgType {
        if (CollectionUtils.isEmpty(feedImageListParam)) {
            return MultiImgType.Error
        }

        // 最多取前 6 张，排序直接作用于传入的列表
        val tempList = if (feedImageListParam.size > 6) {
            feedImageListParam.subList(0, 6)
        } else {
            feedImageListParam
        }

        val type: MultiImgType
        if (allVertical(tempList)) {
            // 全部都是竖向图片
            type = when (tempList.size) {
                // All portrait: one or two images give SinglePortrait, and three to six give
                // ThreePortrait.
                1, 2 -> MultiImgType.SinglePortrait
                in 3..Int.MAX_VALUE -> MultiImgType.ThreePortrait
                else -> MultiImgType.Error
            }
        } else if (allNotVertical(tempList)) {
            // 全部都不是竖向图片
            type = when (tempList.size) {
                // All non-portrait: eight landscape images, for example, are cut to six and give
                // SixLandscape.
                1, 2 -> MultiImgType.SingleLandscape
                3, 4, 5 -> MultiImgType.ThreeLandscape
                in 6..Int.MAX_VALUE -> MultiImgType.SixLandscape
                else -> MultiImgType.Error
            }
        } else {
            // 比较纠结，横竖都有的情况
            type = when (tempList.size) {
                // A mixed list holds at least two entries, so [portrait, landscape] gives
                // LandscapePortrait and five or six mixed images give Landscape4Portrait.
                2 -> MultiImgType.LandscapePortrait
                3, 4 -> MultiImgType.ThreeLandscape
                in 5..Int.MAX_VALUE -> MultiImgType.Landscape4Portrait
                else -> MultiImgType.Error
            }
        }

        adjustOrder(type, tempList)
        return type
    }

    /**
     * 重新调整顺序显示
     */
    fun adjustOrder(multiImgType: MultiImgType, feedImageList: MutableList<FeedImage>) {
        // Each type's reordering is fixed here; types not listed keep their order.
        when (multiImgType) {
            MultiImgType.LandscapePortrait,
            MultiImgType.ThreeLandscape -> {
                // A portrait first entry trades places with the earliest landscape entry, so a
                // landscape image leads whenever one exists.
                if (feedImageList.getOrNull(0)?.isVertical == true) {
                    for (index in 1 until feedImageList.size) {
                        if (feedImageList[index].isLandScape) {
                            Collections.swap(feedImageList, 0, index)
                            break
                        }
                    }
                }
            }
            // Example for the two passes: [landscape, landscape, portrait, portrait, portrait]
            // skips the first pass, then swaps slots 1 and 2, giving [landscape, portrait,
            // landscape, portrait, portrait].
            MultiImgType.Landscape4Portrait -> {
                if (feedImageList.getOrNull(0)?.isVertical == true) {
                    for (index in 1 until feedImageList.size) {
                        if (feedImageList[index].isLandScape) {
                            Collections.swap(feedImageList, 0, index)
                            break
                        }
                    }
                }
                if (feedImageList.getOrNull(1)?.isLandScape == true) {
                    // Starting at index 2 leaves the image in slot 0 where the first pass put it.
                    for (index in 2 until feedImageList.size) {
                        if (feedImageList[index].isVertical) {
                            Collections.swap(feedImageList, 1, index)
                            break
                        }
                    }
                }
            }
            else -> {}
        }
    }

    private fun allVertical(list: List<FeedImage>): Boolean {
        if (CollectionUtils.isEmpty(list)) {
            return false
        }

        list.forEach {
            // Only an image that reports false ends the check; an entry with a null image passes,
            // so it fits this check and allNotVertical alike.
            if (it.image?.isVertical == false) {
                return@allVertical false
            }
        }

        return true
    }

    private fun allNotVertical(list: List<FeedImage>): Boolean {
        if (CollectionUtils.isEmpty(list)) {
            return false
        }

        list.forEach {
            if (it.image?.isVertical == true) {
                return@allNotVertical false
            }
        }

        return true
    }
}
