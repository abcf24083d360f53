/*
 * Posts a reply to an existing feedback entry. submitReply collects the feedback id, content and
 * images as multipart fields and sends them straight to the reply endpoint through postMultipart.
 * It returns the response's success flag.
 */
package cn.callalin.android.feedback.lib.apis;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.http.HttpParam;

import java.util.ArrayList;
import java.util.List;

/**
 * 提交回复
 */
public class SubmitReplyApi extends BaseFeedbackApi<Boolean> {
    /**
     * A boxed Long; String.valueOf turns a set value into its decimal text.
     */
    private Long feedbackId;
    private String content;
    private String images;

    public Boolean submitReply() throws InternalException, ApiException, HttpException {
        // Same request shape as requestWithParams, but built as a mutable list and passed directly
        // to postMultipart.
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("feedbackId", String.valueOf(feedbackId)));
        params.add(new HttpParam("content", content));
        params.add(new HttpParam("images", images));
        return this.postMultipart("/api/open/v2/feedback/reply.htm",
                params
        ).isSuccess();
    }

    public void setFeedbackId(Long feedbackId) {
        this.feedbackId = feedbackId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImages(String images) {
        this.images = images;
    }
}
