/*
 * Pairs an integer type code with one article content item.
 */
package cn.callalin.android.voyager.lib.business.article.model

import java.io.Serializable

class ArticleTypeContentItem(
        val type: Int,
        val data: ArticleContentItem) : Serializable
