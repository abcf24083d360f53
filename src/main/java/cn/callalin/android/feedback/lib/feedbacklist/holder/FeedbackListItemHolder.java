/*
 * Binds one FeedbackBean to a list row. bindModel fills in the poster name and avatar from the
 * login state, the question text, the creation time, the handled or pending state and up to three
 * reply lines. It then makes taps on the question and on the detail button open the feedback
 * detail, and a tap on the reply icon open the post page in continue mode. Divider, reply area and
 * detail button visibility are set on both branches, so nothing left over from an earlier item
 * shows. A null bean leaves the row unchanged.
 */
package cn.callalin.android.feedback.lib.feedbacklist.holder;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.feedback.lib.FeedbackManager;
import cn.callalin.android.feedback.lib.R;
import cn.callalin.android.feedback.lib.apis.beans.FeedbackBean;
import cn.callalin.android.feedback.lib.feedbackdetail.model.ReplyBean;
import cn.callalin.android.feedback.lib.feedbacklist.view.FeedbackListItemLayoutView;
import cn.callalin.android.feedback.lib.feedbackpost.model.PostExtraModel;
import cn.callalin.android.ui.framework.mvp.BasePresenter2;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class FeedbackListItemHolder extends BasePresenter2<FeedbackListItemLayoutView, FeedbackBean> {

    private SimpleDateFormat dateFormat;
    private String myQuestionHint;
    /**
     * Holds exactly three views. maxReplyCount must not exceed this length, or bindReplyList
     * indexes past the array.
     */
    private TextView[] replyViews;
    private int maxReplyCount = 3;

    public FeedbackListItemHolder(FeedbackListItemLayoutView view) {
        super(view);
        // Read once per holder and shown as the name label when no user is logged in.
        myQuestionHint = view.getContext().getString(R.string.feedback_list_item_my_question_hint);
        // SimpleDateFormat is not thread-safe; this instance is used only from bindModel on this
        // holder.
        dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
        replyViews = new TextView[]{
                view.getFeedbackListItemFirstReply(),
                view.getFeedbackListItemSecondReply(),
                view.getFeedbackListItemThirdReply(),
        };
    }

    @Override
    public void bindModel(final FeedbackBean feedbackBean) {
        if (feedbackBean != null) {
            if (AccountManager.getInstance().isLoggedIn()) {
                view.getFeedbackMyName().setText(AccountManager.getInstance().getUser().getNickname());
            } else {
                view.getFeedbackMyName().setText(myQuestionHint);
            }
            view.getFeedbackMyQuestion().setText(feedbackBean.getContent());
            // SimpleDateFormat.format accepts either a Date or a Number of epoch milliseconds, so
            // getCreateTime must return one of those.
            view.getFeedbackOrderDate().setText(dateFormat.format(feedbackBean.getCreateTime()));

            bindAvatar();
            bindReplies(feedbackBean);
            bindState(feedbackBean);

            // Tapping the question text or the detail button opens the same detail screen for this
            // feedback's id.
            view.getFeedbackMyQuestion().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedbackManager.getInstance().openFeedbackDetail(feedbackBean.getId());
                }
            });
            // Only the label is set here; bindReplies already decided the button's visibility, so
            // it shows only when replies exist.
            view.getFeedbackListItemContinueOrDetail().setText(
                    view.getContext().getResources().getString(R.string.feedback_list_item_detail));
            view.getFeedbackListItemContinueOrDetail().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedbackManager.getInstance().openFeedbackDetail(feedbackBean.getId());
                }
            });

            // An item flagged last hides its divider. INVISIBLE keeps the divider's space, unlike
            // GONE.
            if (feedbackBean.isLast()) {
                view.getDivider().setVisibility(View.INVISIBLE);
            } else {
                view.getDivider().setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindState(FeedbackBean feedbackBean) {
        // The state label depends only on isAdminReplyStatus: true shows the handled text, false
        // shows the to-handle text.
        if (feedbackBean.isAdminReplyStatus()) {
            view.getFeedbackMyQuestionState().setText(view.getContext().getResources().getText(R.string.feedback_list_item_handled));
        } else {
            view.getFeedbackMyQuestionState().setText(view.getContext().getResources().getText(R.string.feedback_list_item_to_handle));
        }
    }

    private void bindReplies(final FeedbackBean feedbackBean) {
        List<ReplyBean> replyList = feedbackBean.getReplyList();
        // Without replies, both the reply area and the detail button are hidden.
        if (CollectionUtils.isNotEmpty(replyList)) {
            view.getFeedbackReplyLayout().setVisibility(View.VISIBLE);
            view.getFeedbackListItemContinueOrDetail().setVisibility(View.VISIBLE);
            bindReplyList(replyList);
        } else {
            view.getFeedbackReplyLayout().setVisibility(View.GONE);
            view.getFeedbackListItemContinueOrDetail().setVisibility(View.GONE);
        }
        // The reply icon listener is set whatever the reply count, so a feedback can be continued
        // even when it has no replies.
        view.getFeedbackListItemIvReply().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReplyEditor(feedbackBean);
            }
        });
    }

    private void openReplyEditor(FeedbackBean feedbackBean) {
        // The post page receives this feedback's id, data id, contact and category, an empty
        // otherInfo, and flags marking it as a continuation started from the list.
        PostExtraModel extraModel = new PostExtraModel()
                .setFeedbackId(feedbackBean.getId())
                .setDataId(feedbackBean.getDataId())
                .setOtherInfo("")
                .setFromFeedbackList(true)
                .setContinueFeedback(true)
                .setContact(feedbackBean.getContact())
                .setCategory(feedbackBean.getCategory());
        FeedbackManager.getInstance().launchPostPage(extraModel);
    }

    private void bindAvatar() {
        if (AccountManager.getInstance().isLoggedIn()) {
            // Logged-in users get their account avatar, with the default drawable passed along;
            // guests get the default drawable directly.
            view.getFeedbackListItemAvatar().displayImage(
                    AccountManager.getInstance().getUser().getAvatar(), R.drawable.feedback_default_avatar);
        } else {
            view.getFeedbackListItemAvatar().setImageResource(R.drawable.feedback_default_avatar);
        }
    }

    // Shows at most maxReplyCount replies and hides the unused reply views.
    private void bindReplyList(List<ReplyBean> replyList) {
        int replySize = replyList.size();
        // Caps the count at maxReplyCount. For example, 5 replies show 3 and 2 replies show 2.
        int handleCount = replySize > maxReplyCount ? maxReplyCount : replySize;
        for (int i = 0; i < handleCount; i++) {
            TextView replyView = replyViews[i];
            replyView.setVisibility(View.VISIBLE);
            replyView.setText(Html.fromHtml(formatReply(replyList.get(i))));
        }

        // Hides the leftover views; with 2 replies, index 2 is set GONE. When replySize is at
        // least maxReplyCount, all three views were already made visible above.
        if (replySize < maxReplyCount) {
            for (int i = handleCount; i < maxReplyCount; i++) {
                TextView replyView = replyViews[i];
                replyView.setVisibility(View.GONE);
            }
        }
    }

    private String formatReply(ReplyBean reply) {
        // The nickname and content are HTML-escaped before going inside font tags, so text such as
        // "<b>" shows literally instead of being read as markup by Html.fromHtml. A reply with an
        // empty nickname gets a fixed prefix for the user's own replies.
        return StringUtils.isEmpty(reply.getNickname())
                ? ("<font color=\"#333333\">我：</font><font color=\"#666666\">" + TextUtils.htmlEncode(String.valueOf(reply.getContent())) + "</font>")
                : ("<font color=\"#333333\">" + TextUtils.htmlEncode(String.valueOf(reply.getNickname())) + "：</font><font color=\"#666666\">" + TextUtils.htmlEncode(String.valueOf(reply.getContent())) + "</font>");
    }
}
