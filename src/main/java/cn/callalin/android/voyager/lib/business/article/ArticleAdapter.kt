/*
 * Maps each article list view type to a holder and a matching presenter for an article page built
 * from a header, a footer, text, image, video and route blocks, and then comment rows or an
 * empty-comment placeholder. createCustomPresenter casts the view it receives to the holder class
 * that createCustomItemView builds for the same viewType. Both when blocks must therefore be
 * changed together. COMMENT_LIST_NO_DATA gets its own holder, but its presenter falls through to
 * EmptyItemPresenter.
 */
package cn.callalin.android.voyager.lib.business.article

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.adapter.EmptyItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.holder.UnrecognizedItemViewHolder
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.article.content.ArticleHeaderHolder
import cn.callalin.android.voyager.lib.business.article.content.ArticleFooterHolder
import cn.callalin.android.voyager.lib.business.article.content.ArticleTextViewHolder
import cn.callalin.android.voyager.lib.business.article.content.ArticleImageViewHolder
import cn.callalin.android.voyager.lib.business.article.content.ArticleVideoHolder
import cn.callalin.android.voyager.lib.business.article.content.ArticleRouteViewHolder
import cn.callalin.android.voyager.lib.business.article.content.ArticleHeaderPresenter
import cn.callalin.android.voyager.lib.business.article.content.ArticleFooterPresenter
import cn.callalin.android.voyager.lib.business.article.content.ArticleTextBinder
import cn.callalin.android.voyager.lib.business.article.content.ArticleImageBinder
import cn.callalin.android.voyager.lib.business.article.content.ArticleVideoPresenter
import cn.callalin.android.voyager.lib.business.article.content.ArticleRouteBinder
import cn.callalin.android.voyager.lib.business.comment.list.item.CommentItemBinder
import cn.callalin.android.voyager.lib.business.comment.list.item.CommentItemView
import cn.callalin.android.voyager.lib.business.comment.list.item.EmptyCommentItemView
import cn.callalin.android.voyager.lib.framework.webview.MessageParser
import cn.callalin.android.voyager.lib.util.DisplayUtils

/**
 * The listener is handed only to ArticleHeaderPresenter; no other presenter receives it.
 */
class ArticleAdapter(private val listener: MessageParser.ParseCallback) : BaseItemAdapter<VygBaseItemViewModel>() {

    /**
     * Passed unchanged to every CommentItemBinder this adapter creates.
     */
    private val commentStyle = 2;

    override fun createCustomItemView(viewGroup: ViewGroup, viewType: Int): ItemView {
        // viewType is used as an index into Type.values(), so it must be a valid ordinal of that
        // enum; reordering the enum changes which holder each number selects.
        return when (VygBaseItemViewModel.Type.values()[viewType]) {
            VygBaseItemViewModel.Type.ARTICLE_HEADER -> ArticleHeaderHolder(viewGroup)
            VygBaseItemViewModel.Type.ARTICLE_FOOTER -> ArticleFooterHolder(viewGroup)
            VygBaseItemViewModel.Type.ARTICLE_CONTENT_TEXT -> ArticleTextViewHolder(viewGroup)
            VygBaseItemViewModel.Type.ARTICLE_CONTENT_IMAGE -> ArticleImageViewHolder(viewGroup)
            VygBaseItemViewModel.Type.ARTICLE_CONTENT_VIDEO -> ArticleVideoHolder(viewGroup)
            VygBaseItemViewModel.Type.ARTICLE_CONTENT_ROUTE -> ArticleRouteViewHolder(viewGroup)
            VygBaseItemViewModel.Type.COMMENT_LIST_ITEM -> CommentItemView(viewGroup)
            VygBaseItemViewModel.Type.COMMENT_LIST_NO_DATA -> {
                val v = EmptyCommentItemView(viewGroup)
                // The holder's layout params are cast to MarginLayoutParams so the placeholder can
                // be pushed 60dp down from the item above it.
                val lp = v.itemView.layoutParams as ViewGroup.MarginLayoutParams
                lp.topMargin = DisplayUtils.dpToPx(60f)
                return v
            }
            else -> UnrecognizedItemViewHolder(viewGroup);
        }
    }

    /**
     * Each branch's cast must match the holder class built in createCustomItemView for the same
     * type, or it throws ClassCastException.
     */
    override fun createCustomPresenter(view: ItemView, viewType: Int): BaseItemPresenter<*, *> {
        return when (VygBaseItemViewModel.Type.values()[viewType]) {
            VygBaseItemViewModel.Type.ARTICLE_HEADER -> ArticleHeaderPresenter(view as ArticleHeaderHolder, listener)
            VygBaseItemViewModel.Type.ARTICLE_FOOTER -> ArticleFooterPresenter(view as ArticleFooterHolder)
            VygBaseItemViewModel.Type.ARTICLE_CONTENT_TEXT -> ArticleTextBinder(view as ArticleTextViewHolder)
            VygBaseItemViewModel.Type.ARTICLE_CONTENT_IMAGE -> ArticleImageBinder(view as ArticleImageViewHolder)
            VygBaseItemViewModel.Type.ARTICLE_CONTENT_VIDEO -> ArticleVideoPresenter(view as ArticleVideoHolder)
            VygBaseItemViewModel.Type.ARTICLE_CONTENT_ROUTE -> ArticleRouteBinder(view as ArticleRouteViewHolder)
            VygBaseItemViewModel.Type.COMMENT_LIST_ITEM -> CommentItemBinder(view as CommentItemView, commentStyle)
            else -> EmptyItemPresenter(view);
        }
    }

}
