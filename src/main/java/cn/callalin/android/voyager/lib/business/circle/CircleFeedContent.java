/*
 * Holds a nullable FeedItem list and a nullable RecommendUser in final fields, both set once by
 * the constructor and exposed only through getters.
 */
package cn.callalin.android.voyager.lib.business.circle;

import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem;
import cn.callalin.android.voyager.lib.business.ucenter.follow.RecommendUser;

import java.util.List;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class CircleFeedContent {
    @Nullable
    private final List<FeedItem> feedItems;
    @Nullable
    private final RecommendUser recommendUser;

    /**
     * Accepts a List of any FeedItem subtype and casts it unchecked to List<FeedItem>. The list is
     * kept by reference, not copied.
     */
    public CircleFeedContent(@Nullable List<? extends FeedItem> list, @Nullable RecommendUser recommendUser) {
        this.feedItems = (List<FeedItem>) list;
        this.recommendUser = recommendUser;
    }

    @Nullable
    public final List<FeedItem> getFeedItems() {
        return this.feedItems;
    }

    @Nullable
    public final RecommendUser getRecommendUser() {
        return this.recommendUser;
    }
}
