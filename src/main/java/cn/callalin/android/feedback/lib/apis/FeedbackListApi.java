/*
 * Loads one page of feedback entries. fetchList adds the page number as a query parameter to the
 * list path, sends a GET, and maps the response's data array onto FeedbackBean items.
 */
package cn.callalin.android.feedback.lib.apis;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.feedback.lib.apis.beans.FeedbackBean;
import cn.callalin.android.feedback.lib.utils.urlBuilder.UrlBuilder;

import java.util.List;

/**
 * 反馈list
 */
public class FeedbackListApi extends BaseFeedbackApi<List<FeedbackBean>> {
    /**
     * Starts at 0, so without setPage the first request asks for page 0.
     */
    private int page = 0;

    public List<FeedbackBean> fetchList() throws InternalException, ApiException, HttpException {
        UrlBuilder builder = new UrlBuilder("/api/open/v2/feedback/list.htm");
        builder.addParam("page", page);
        return this.requestPath(builder.build()).getDataArray(FeedbackBean.class);
    }

    public void setPage(int page) {
        this.page = page;
    }
}
