package cn.callalin.android.voyager.lib.business.article.model;

import java.io.Serializable;

import kotlin.h;

/**
 * 游记详情的Item Base类
 */
@h
public abstract class ArticleContentItem implements Serializable {

}
