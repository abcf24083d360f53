package cn.callalin.android.voyager.lib.business.article.model;

import java.io.Serializable;

import kotlin.Metadata;

/**
 * 游记详情的Item Base类
 */
@Metadata
public abstract class ArticleContentItem implements Serializable {

}
