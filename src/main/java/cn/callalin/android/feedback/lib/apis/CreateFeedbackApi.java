/*
 * Submits a new feedback entry. Callers fill fields through the setters, then createFeedback posts
 * all seven as one multipart form and returns the server's success flag. Every field starts empty,
 * so an unset value is sent as an empty string rather than left out.
 */
package cn.callalin.android.feedback.lib.apis;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.http.HttpParam;

/**
 * 提交反馈
 */
public class CreateFeedbackApi extends BaseFeedbackApi<Boolean> {
    private String application = "";
    private String category = "";
    private String content = "";
    /**
     * Zero means no related data and is sent as an empty string instead of "0".
     */
    private long dataId = 0;
    private String contact = "";
    private String otherInfo = "";
    private String images = "";

    public Boolean createFeedback() throws InternalException, ApiException, HttpException {
        // The dataId value is turned into text only when it is nonzero. For example, 42 becomes
        // "42", while 0 becomes "".
        ApiResponse response = this.requestWithParams("/api/open/v2/feedback/create.htm",
                new HttpParam("application", application),
                new HttpParam("category", category),
                new HttpParam("content", content),
                new HttpParam("otherInfo", otherInfo),
                new HttpParam("dataId", dataId == 0 ? "" : dataId + ""),
                new HttpParam("contact", contact),
                new HttpParam("images", images));
        // Only the response's success flag is returned; any data in the body is ignored.
        return response.isSuccess();
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    /**
     * Passed through as one string value.
     */
    public void setImages(String images) {
        this.images = images;
    }
}
