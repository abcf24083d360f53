/*
 * Holds the string codes that feed data uses for content kind, separator and style, and converts a
 * content string into a Content constant.
 */
package cn.callalin.android.voyager.lib.business.feedlist

class FeedType {

    /**
     * value is the string that parseContentType and FeedNavigator compare against.
     */
    enum class Content(val value: String, val type: Int) {
        NO_SUPPORT("noSupport", -1),
        ROUTE("route", 1),
        POINT("point", 2),
        MOMENT("moment", 3),
        ARTICLE("article", 4),
        /**
         * Its code is "video", not "columnVideo" as in Style.COLUMN_VIDEO.
         */
        COLUMN_VIDEO("video", 5),
        PLACE("site", 6),
        USER("user", 101),
    }

    enum class Separator(val value: String) {
        NONE("none"),
        SLIM("slim"),
        LARGE("large"),
    }

    enum class Style(val value: String) {
        NORMAL("normal"),
        BANNER("bannerList"),
        MOMENT_IMAGE("imageMoment"),
        MOMENT_VIDEO("videoMoment"),
        THEME_CARD("cardList"),
        TEXT_SEPARATOR("textSeparator"),
        TOPIC_TAGS("topicTags"),
        ENTRANCE("entrances"),
        COLUMN_VIDEO("columnVideo"),
        SQUARE_LIST("squareList"),
        MULTI_COVER("multiCovers"),
        ROUTE("route"),
    }

    companion object {
        /**
         * Null and unknown strings both give NO_SUPPORT. USER has no branch, so "user" also maps
         * to NO_SUPPORT, while "site" gives PLACE.
         */
        fun parseContentType(value: String?): Content {
            return when (value) {
                Content.ROUTE.value -> Content.ROUTE
                Content.POINT.value -> Content.POINT
                Content.MOMENT.value -> Content.MOMENT
                Content.ARTICLE.value -> Content.ARTICLE
                Content.COLUMN_VIDEO.value -> Content.COLUMN_VIDEO
                Content.PLACE.value -> Content.PLACE
                else -> Content.NO_SUPPORT
            }
        }
    }
}
