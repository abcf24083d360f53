package cn.callalin.android.voyager.lib.business.article.model;

import kotlin.h;

/**
 * 什么都不展示
 */
@h
public final class ArticleContentNone extends ArticleContentItem {

}
