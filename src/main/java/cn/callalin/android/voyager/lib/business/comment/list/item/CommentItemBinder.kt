/*
 * Fills one comment row from a CommentItemViewModel: a top margin marking the highlighted row, the
 * author's avatar, name and relative time, the comment text with any replied-to nickname tinted,
 * and click handlers for the avatar profile, for replying and for a delete menu. The author
 * decides which of reply or the more menu the row offers: the more menu appears when the author is
 * the signed-in account.
 */
package cn.callalin.android.voyager.lib.business.comment.list.item

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import cn.callalin.android.image.loader.ImageLoader
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.comment.CommentPoster
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.framework.popup.MenuItem
import cn.callalin.android.voyager.lib.framework.popup.PopupMenuHelper
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.DisplayUtils
import kotlinx.android.synthetic.main.vyg__moment_comment.view.*

class CommentItemBinder(
        ui: CommentItemView,
        private val highlightPosition: Int? = null
) : BaseItemPresenter<CommentItemView, CommentItemViewModel>(ui) {

    override fun bind(viewModel: CommentItemViewModel, position: Int) {
        super.bind(viewModel, position)
        // Both branches set the margin, so a view once bound at the highlighted position does not
        // keep its 60dp offset at another position; a null highlightPosition never matches.
        if (highlightPosition == null || highlightPosition != position) {
            (ui.itemView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = DisplayUtils.dpToPx(0f)
        } else {
            (ui.itemView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = DisplayUtils.dpToPx(60f)
        }
        val author = model.comment.author
        // Avatar, name and the more/reply visibility come from the author, or are reset when there is none.
        if (author != null) {
            ImageLoader.displayImage(
                    ui.view.userAvatarIv,
                    author.avatar,
                    R.drawable.vyg__user_avatar_default,
                    R.drawable.vyg__user_avatar_default,
                    null)
            ui.view.userAvatarIv.setOnClickListener(AvatarClickListener(author))
            ui.view.userNameTv.text = author.nickName
            // Your own comments show the more menu, which offers only delete, and hide reply;
            // anyone else's comment shows reply instead.
            if (AccountHelper.isCurrentUser(author.uid)) {
                ui.view.moreIv.visibility = View.VISIBLE
                ui.view.replyTv.visibility = View.GONE
            } else {
                ui.view.moreIv.visibility = View.GONE
                ui.view.replyTv.visibility = View.VISIBLE
            }
        } else {
            // With no author, the avatar listener is cleared so that an earlier author's listener
            // is not left on this view.
            ui.view.userAvatarIv.setImageResource(R.drawable.vyg__user_avatar_default)
            ui.view.userAvatarIv.setOnClickListener(null)
            ui.view.userNameTv.text = ""
            ui.view.moreIv.visibility = View.GONE
            ui.view.replyTv.visibility = View.VISIBLE
        }
        ui.view.commentTimeTv.text = DateUtils.formatRelativeTime(model.comment.time)
        val repliedUser = model.comment.repliedUser
        if (repliedUser != null) {
            val content = "回复 " + repliedUser.nickName + " " + model.comment.content
            val style = SpannableString(content)
            val foregroundColor = Color.parseColor("#4277AC")
            val foregroundColorSpan = ForegroundColorSpan(foregroundColor)

            // The prefix before the nickname is three characters long, so the span starts at index
            // 3; for a nickname "Amy" it covers indices 3 to 6 (end exclusive) and tints only the
            // name.
            style.setSpan(foregroundColorSpan, 3, 3 + repliedUser.nickName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ui.view.contentTv.text = style
        } else {
            ui.view.contentTv.text = model.comment.content
        }
        // These lambdas read model when clicked, not when bound, so they act on whatever comment
        // this binder holds at click time; author may be null here.
        ui.view.replyTv.setOnClickListener {
            CommentPoster.startReply(model.comment.objectType, model.objId, model.comment.commentId, model.comment.author)
        }
        ui.view.moreIv.setOnClickListener {
            val menus: MutableList<MenuItem> = mutableListOf()
            menus.add(MenuItem("删除", View.OnClickListener {
                CommentPoster.deleteReply(model.comment.objectType, model.objId, model.comment.commentId)
            }))
            PopupMenuHelper.showMenu(it, menus)
        }
    }

    // Unlike the lambdas, this keeps the author passed at bind time and opens that user's guest
    // profile.
    private class AvatarClickListener(private val author: VygUserInfo) : View.OnClickListener {
        override fun onClick(v: View?) {
            Navigator.openGuestProfile(author.uid, author.wxToken)
        }
    }
}
