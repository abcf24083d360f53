package cn.callalin.android.voyager.lib.business.article.model;

import kotlin.Metadata;

/**
 * 什么都不展示
 */
@Metadata
public final class ArticleContentNone extends ArticleContentItem {

}
