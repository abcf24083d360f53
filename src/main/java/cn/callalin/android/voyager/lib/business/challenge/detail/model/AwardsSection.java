/*
 * FeedSection whose children are themselves FeedSections, held in a public mutable list.
 */
package cn.callalin.android.voyager.lib.business.challenge.detail.model;

import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection;

import java.util.List;

public class AwardsSection extends FeedSection {
    public List<FeedSection> itemList;
}
