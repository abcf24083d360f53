/*
 * Binds one message row in a reused item view: the sender's avatar and name, the action text, a
 * relative time, the body, and the linked moment's title and cover. bind calls bindUser or clears
 * the user fields, then bindMessage and bindMoment, then sets the click handlers, and calls
 * adjustLayout last. adjustLayout reads the compact flag set through setCompact. Clicking the row
 * opens navProtocol through RouterFacade. The reply button opens the moment detail screen, and the
 * avatar opens the sender's guest profile.
 */
package cn.callalin.android.voyager.lib.business.msg.item

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.core.route.RouterFacade
import cn.callalin.android.image.loader.ImageLoader
import cn.callalin.android.message.view.RoundedImageView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.moment.detail.MomentDetailActivity
import cn.callalin.android.voyager.lib.business.msg.mode.MessageModel
import cn.callalin.android.voyager.lib.business.msg.viewmodel.MessageViewModel
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.DisplayUtils

class MessageItem(ui: MessageCommentItemViewModel) : BaseItemPresenter<MessageCommentItemViewModel, MessageViewModel>(ui) {

    /**
     * Only adjustLayout reads this flag, so a call to setCompact takes effect at the next bind.
     */
    private var compact = false

    fun setCompact(compact: Boolean) {
        this.compact = compact
    }

    /**
     * model must not be null, because the !! throws a NullPointerException for a null model.
     */
    override fun bind(model: MessageViewModel?, index: Int) {
        super.bind(model, index)
        val itemView = ui.itemView

        val messageModel = model!!.messageModel
        val fromUser = messageModel.fromUser
        if (fromUser != null) {
            bindUser(fromUser)
        } else {
            // With no sender, the avatar goes back to the default drawable, the name is blanked
            // and the click listener is cleared, so a reused row keeps nothing from an earlier
            // sender.
            itemView.findViewById<ImageView>(R.id.imgUserAvatar).setImageResource(R.drawable.vyg__user_avatar_default)
            itemView.findViewById<TextView>(R.id.imgUserName).text = ""
            itemView.findViewById<ImageView>(R.id.imgUserAvatar).setOnClickListener(null)
        }
        bindMessage(messageModel)

        bindMoment(messageModel)

        // This listener replaces any row click listener set by an earlier bind of the same view.
        itemView.setOnClickListener { RouterFacade.openUrl(messageModel.navProtocol) }
        // Rows that cannot be replied to use INVISIBLE, not GONE, so the button still takes up its
        // space and the row layout does not shift.
        if (messageModel.replyable) {
            itemView.findViewById<TextView>(R.id.tvReply).visibility = View.VISIBLE
            // Opens MomentDetailActivity for the moment objId with this message's cmtId and
            // fromUser, which may be null here.
            itemView.findViewById<TextView>(R.id.tvReply).setOnClickListener { MomentDetailActivity.start(messageModel.objId, 0, messageModel.cmtId, messageModel.fromUser) }
        } else {
            itemView.findViewById<TextView>(R.id.tvReply).visibility = View.INVISIBLE
            itemView.findViewById<TextView>(R.id.tvReply).setOnClickListener(null)
        }

        // This runs last so that compact mode's GONE overrides the reply visibility chosen above
        // and hides the body text that bindMessage has just set.
        adjustLayout()
    }

    // Compact mode hides the reply button and message body and tightens the subject margins.
    private fun adjustLayout() {
        if (compact) {
            val itemView = ui.itemView
            itemView.findViewById<TextView>(R.id.tvReply).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tvMsgBody).visibility = View.GONE
            // Left and right margins use the content padding dimension, top is 16dp and bottom is
            // 24dp, each converted to pixels.
            val params = itemView.findViewById<LinearLayout>(R.id.imgSubject).layoutParams as LinearLayout.LayoutParams
            params.setMargins(
                    itemView.context.resources.getDimension(R.dimen.vyg__content_padding_left_new).toInt(),
                    DisplayUtils.dpToPx(16F),
                    itemView.context.resources.getDimension(R.dimen.vyg__content_padding_left_new).toInt(),
                    DisplayUtils.dpToPx(24F)
            )
            // Assigning the params back makes the view request a new layout with the new margins.
            itemView.findViewById<LinearLayout>(R.id.imgSubject).layoutParams = params
        }
    }

    private fun bindUser(info: VygUserInfo) {
        val view = ui.itemView
        ImageLoader.display(
                view.findViewById<ImageView>(R.id.imgUserAvatar),
                info.avatar,
                R.drawable.vyg__user_avatar_default,
                R.drawable.vyg__user_avatar_default,
                null)
        view.findViewById<TextView>(R.id.imgUserName).setText(info.nickName)
        view.findViewById<TextView>(R.id.imgUserName).requestLayout()
        // The click listener captures info, so it opens the profile for the uid and wxToken of
        // this bind's sender.
        view.findViewById<ImageView>(R.id.imgUserAvatar).setOnClickListener { Navigator.openGuestProfile(info.uid, info.wxToken) }
    }


    private fun bindMessage(model: MessageModel) {
        val view = ui.itemView
        view.findViewById<TextView>(R.id.tvAction).text = model.remind
        // A null createTime leaves the time empty.
        view.findViewById<TextView>(R.id.tvTime).text = model.createTime?.let { DateUtils.formatRelativeTime(it) } ?: ""
        view.findViewById<TextView>(R.id.tvMsgBody).text = model.content
    }

    private fun bindMoment(model: MessageModel) {
        val view = ui.itemView
        // A null or empty objTitle falls back to a fixed title text.
        if (model.objTitle.isNullOrEmpty()) {
            view.findViewById<TextView>(R.id.tvMomentTitle).text = "动态"
        } else {
            view.findViewById<TextView>(R.id.tvMomentTitle).text = model.objTitle
        }
        // The cover loads as a bitmap with a rounded shape as placeholder, and no error drawable
        // is set here.
        AsImage.ofBitmap(model.objCover)
                .setPlaceholder(R.drawable.vyg__shape_dee3ea_r4)
                .into(view.findViewById<RoundedImageView>(R.id.imgMomentCover))
    }
}
