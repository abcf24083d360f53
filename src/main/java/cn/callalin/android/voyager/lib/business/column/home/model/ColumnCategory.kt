package cn.callalin.android.voyager.lib.business.column.home.model

import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection

/**
 * A category row of the column home: its title and "more" link, and the columns it shows.
 */
class ColumnCategory : FeedSection() {
    var itemList: List<FeedSection>? = null
}
