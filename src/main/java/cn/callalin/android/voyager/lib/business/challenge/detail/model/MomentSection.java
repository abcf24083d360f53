/*
 * FeedSection with a public, directly assignable list of FeedItem entries; nothing here keeps it
 * non-null.
 */
package cn.callalin.android.voyager.lib.business.challenge.detail.model;

import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem;
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection;

import java.util.List;

public class MomentSection extends FeedSection {
    public List<FeedItem> itemList;
}
