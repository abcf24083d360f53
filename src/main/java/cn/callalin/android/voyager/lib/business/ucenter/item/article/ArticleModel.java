/*
 * Feed section model that adds one article id, kept as a primitive long, so it reads 0 until set.
 */
package cn.callalin.android.voyager.lib.business.ucenter.item.article;

import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection;

import kotlin.Metadata;

@Metadata
public final class ArticleModel extends FeedSection {
    private long articleId;

    public final long getArticleId() {
        return articleId;
    }

    public final void setArticleId(long articleId) {
        this.articleId = articleId;
    }
}
