/*
 * Base for the feedback endpoints. Subclasses fill request fields and then call requestPath for a
 * GET built from a path, or requestWithParams for a multipart POST. Both go through BaseApiClient
 * with the host and app key returned here. The type parameter matches the result type of each
 * subclass's fetch method.
 */
package cn.callalin.android.feedback.lib.apis;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.BaseApiClient;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.http.HttpParam;

import java.util.Arrays;

/**
 * 反馈相关接口请求的基类
 */
public abstract class BaseFeedbackApi<T> extends BaseApiClient {

    @Override
    protected String getApiHost() {
        return "http://feedback.example";
    }

    @Override
    protected String getAppKey() {
        return "YOUR_APP_KEY";
    }

    /**
     * Accepts any CharSequence, such as a built URL, and turns it into a String before the GET.
     */
    protected ApiResponse requestPath(CharSequence path) throws InternalException, ApiException, HttpException {
        return super.get(path.toString());
    }

    protected ApiResponse requestWithParams(String url, HttpParam... params) throws ApiException, HttpException, InternalException {
        return super.postMultipart(url, Arrays.asList(params));
    }
}
