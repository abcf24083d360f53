/*
 * Loads the replies for one feedback entry, page by page. fetchReplies puts the feedback id and a
 * cursor into the query of the reply-list path, sends a GET, and maps the data array onto
 * ReplyBean items.
 */
package cn.callalin.android.feedback.lib.apis;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.feedback.lib.feedbackdetail.model.ReplyBean;
import cn.callalin.android.feedback.lib.utils.urlBuilder.UrlBuilder;

import java.util.List;

/**
 * 某条反馈的回复列表
 */
public class ReplyListApi extends BaseFeedbackApi<List<ReplyBean>> {
    private long feedbackId;

    // 分页游标
    private String cursor;

    public List<ReplyBean> fetchReplies() throws InternalException, ApiException, HttpException {
        UrlBuilder builder = new UrlBuilder("/api/open/v2/feedback/reply-list.htm");
        builder.addParam("feedbackId", feedbackId);
        // The cursor is passed exactly as given, which is null if setCursor was never called. The
        // caller supplies each next value to move through the replies.
        builder.addParam("cursor", cursor);
        return this.requestPath(builder.build()).getDataArray(ReplyBean.class);
    }

    public void setFeedbackId(long feedbackId) {
        this.feedbackId = feedbackId;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }
}
