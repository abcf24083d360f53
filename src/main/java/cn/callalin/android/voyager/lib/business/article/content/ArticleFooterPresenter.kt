/*
 * Binds the article detail footer, which shows the total reply count and a like section. The like
 * section shows the like count, the current user's liked state, and a horizontal list of users who
 * liked the article. bind runs the base bind first, then bindLike, then writes the comment count
 * text. A tap on the like area goes to ZanManager only when the user is logged in; otherwise it
 * asks for login.
 */
package cn.callalin.android.voyager.lib.business.article.content

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.article.model.ArticleDetailModel
import cn.callalin.android.voyager.lib.business.article.viewmodel.ArticleFooterViewModel
import cn.callalin.android.voyager.lib.business.comment.ZanManager
import cn.callalin.android.voyager.lib.business.feedlist.FeedType
import cn.callalin.android.voyager.lib.business.moment.detail.item.presenter.LikeUserAdapter
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import kotlinx.android.synthetic.main.vyg__article_detail_footer.view.*

internal class ArticleFooterPresenter (ui: ArticleFooterHolder) :
    BaseItemPresenter<ArticleFooterHolder, ArticleFooterViewModel>(ui)  {
    override fun bind(viewModel: ArticleFooterViewModel, position: Int) {
        super.bind(viewModel, position)
        bindLike(viewModel.articleDetailModel)
        ui.view.commentCountTv.text = String.format("全部回复(%d)", viewModel.articleDetailModel.commentCnt)
    }

    private fun bindLike(models: ArticleDetailModel) {
        with(ui.view){
            // A null count or null likeCnt shows as 0, so the text never displays a missing value.
            likeCountTv.text = String.format("共有%d人喜欢", models.count?.likeCnt?:0)
            // With clicks off on the image, it does not consume taps itself; the click handler is
            // set on likeLl instead.
            likeIv.isClickable = false
            likeIv.isSelected = models.liked
            if (models.liked){
                likeTv.text = "已喜欢"
            }else{
                likeTv.text = "喜欢"
            }

            // A new layout manager and adapter are created on every bind; an empty list collapses
            // the row with GONE.
            if (CollectionUtils.isNotEmpty(models.likedUsers)) {
                likeUserRv.visibility = View.VISIBLE
                likeUserRv.layoutManager = LinearLayoutManager(this@ArticleFooterPresenter.context, LinearLayoutManager.HORIZONTAL, false)
                likeUserRv.adapter = LikeUserAdapter(models.likedUsers)
            } else {
                likeUserRv.visibility = View.GONE
            }

            // The listener captures the model from this bind, and each rebind replaces it. The
            // handler sends the article id and the current liked state, and changes no view
            // itself.
            likeLl.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (AccountHelper.isLoggedIn()) {
                        ZanManager.zan(models.articleId, models.liked, FeedType.Content.ARTICLE)
                    } else {
                        AccountHelper.requireLogin("", null)
                    }
                }
            })
        }
    }
}
