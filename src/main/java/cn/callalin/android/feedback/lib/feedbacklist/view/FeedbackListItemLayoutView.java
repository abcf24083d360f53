/*
 * A custom LinearLayout row for the feedback list. Once its XML has been inflated, it looks up its
 * child views: avatar, name, state, question, date, reply marker, reply lines, continue-or-detail
 * text and divider. Getters hand these views to whatever code fills them with data. The row also
 * returns itself as the view of the ViewProvider contract. The child references are set only in
 * onFinishInflate, so the getters are usable only after the row has been built from the layout
 * resource.
 */
package cn.callalin.android.feedback.lib.feedbacklist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.utils.ViewUtils;
import cn.callalin.android.feedback.lib.R;
import cn.callalin.android.image.view.CallalinImageView;
import cn.callalin.android.ui.framework.mvp.ViewProvider;

/**
 * 类描述：意见反馈列表项小部件
 */
public class FeedbackListItemLayoutView extends LinearLayout implements ViewProvider {

    // 头像
    private CallalinImageView feedbackListItemAvatar;
    // 名字
    private TextView feedbackMyName;
    // 问题状态
    private TextView feedbackMyQuestionState;
    // 问题
    private TextView feedbackMyQuestion;
    // 订单号日期
    private TextView feedbackOrderDate;
    // 回复标记图标
    private ImageView feedbackListItemIvReply;
    /**
     * Reply area and its text lines, found by id in initViews; this class sets no text or
     * visibility on them.
     */
    private LinearLayout feedbackReplyLayout;
    private TextView feedbackListItemFirstReply;
    private TextView feedbackListItemSecondReply;
    private TextView feedbackListItemThirdReply;
    private TextView feedbackListItemContinueOrDetail;
    // 分割线
    private View divider;


    /**
     * Built this way, no XML children exist and onFinishInflate does not run, so every getter
     * returns null.
     */
    public FeedbackListItemLayoutView(Context context) {
        super(context);
    }

    public FeedbackListItemLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The cast requires the layout's root element to be this class; inflating against the parent
     * is how list rows are built.
     */
    public static FeedbackListItemLayoutView inflate(ViewGroup parent) {
        return (FeedbackListItemLayoutView) ViewUtils.inflate(parent, R.layout.feedback_list_item_layout);
    }

    @Override
    protected void onFinishInflate() {
        // super runs first so the framework finishes its own inflation work before the children
        // are looked up.
        super.onFinishInflate();
        initViews();
    }

    /**
     * Each lookup returns null if the layout lacks that id. Each cast throws ClassCastException if
     * the view with that id has another type, for example if feedback_list_item_avatar were a
     * plain ImageView.
     */
    private void initViews() {
        feedbackListItemAvatar = (CallalinImageView) findViewById(R.id.feedback_list_item_avatar);
        feedbackMyName = (TextView) findViewById(R.id.feedback_my_name);
        feedbackMyQuestionState = (TextView) findViewById(R.id.feedback_my_question_state);
        feedbackMyQuestion = (TextView) findViewById(R.id.feedback_my_question);
        feedbackOrderDate = (TextView) findViewById(R.id.feedback_order_date);
        // 回复标记图标
        feedbackListItemIvReply = (ImageView) findViewById(R.id.feedback_list_item_iv_reply);
        feedbackReplyLayout = (LinearLayout) findViewById(R.id.feedback_reply_layout);
        feedbackListItemFirstReply = (TextView) findViewById(R.id.feedback_list_item_first_reply);
        feedbackListItemSecondReply = (TextView) findViewById(R.id.feedback_list_item_second_reply);
        feedbackListItemThirdReply = (TextView) findViewById(R.id.feedback_list_item_third_reply);
        feedbackListItemContinueOrDetail = (TextView) findViewById(R.id.feedback_list_item_continue_or_detail);
        // 分割线
        divider = findViewById(R.id.feedback_list_item_divider);
    }

    public CallalinImageView getFeedbackListItemAvatar() {
        return feedbackListItemAvatar;
    }

    public TextView getFeedbackMyName() {
        return feedbackMyName;
    }

    public TextView getFeedbackMyQuestionState() {
        return feedbackMyQuestionState;
    }

    public TextView getFeedbackMyQuestion() {
        return feedbackMyQuestion;
    }

    public TextView getFeedbackOrderDate() {
        return feedbackOrderDate;
    }

    public ImageView getFeedbackListItemIvReply() {
        return feedbackListItemIvReply;
    }

    public LinearLayout getFeedbackReplyLayout() {
        return feedbackReplyLayout;
    }

    public TextView getFeedbackListItemFirstReply() {
        return feedbackListItemFirstReply;
    }

    public TextView getFeedbackListItemSecondReply() {
        return feedbackListItemSecondReply;
    }

    public TextView getFeedbackListItemThirdReply() {
        return feedbackListItemThirdReply;
    }

    public TextView getFeedbackListItemContinueOrDetail() {
        return feedbackListItemContinueOrDetail;
    }

    public View getDivider() {
        return divider;
    }

    @Override
    public View getView() {
        return this;
    }
}
