/*
 * Fetches one feedback entry's detail. After setFeedbackId, fetchDetail posts the id as a
 * multipart field to the view endpoint and maps the response data onto FeedbackDetailModel.
 */
package cn.callalin.android.feedback.lib.apis;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.http.HttpParam;
import cn.callalin.android.feedback.lib.feedbackdetail.model.FeedbackDetailModel;

/**
 * 反馈详情
 */
public class FeedbackDetailApi extends BaseFeedbackApi<FeedbackDetailModel> {
    /**
     * Defaults to 0 if setFeedbackId is never called, and that value is still sent as "0".
     */
    private long feedbackId;

    public FeedbackDetailModel fetchDetail() throws InternalException, ApiException, HttpException {
        return  requestWithParams("/api/open/v2/feedback/view.htm",
                new HttpParam("id", String.valueOf(feedbackId))
        ).getData(FeedbackDetailModel.class);
    }

    public void setFeedbackId(long feedbackId) {
        this.feedbackId = feedbackId;
    }
}
