/*
 * Handles responses whose error code ErrorAction marks as interceptable. It reads an action URL
 * from the response data and posts opening it through the router. When the URL asks for a retry
 * and its handler accepts a VerifyListener, it blocks until that listener reports. A positive
 * report copies the returned parameter list into the request's query params, runs the request
 * again, and copies the new response into the original object. State is kept in instance fields
 * shared by intercept and the listener.
 */
package cn.callalin.android.core.api.intercept;

import android.net.Uri;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.api.request.CallalinRequest;
import cn.callalin.android.core.api.request.interceptor.ResponseInterceptor;
import cn.callalin.android.core.api.verify.ErrorAction;
import cn.callalin.android.core.api.verify.VerifyCallback;
import cn.callalin.android.core.api.verify.VerifyListener;
import cn.callalin.android.core.http.HttpParam;
import cn.callalin.android.core.route.RouterFacade;
import cn.callalin.android.core.route.UrlRouter;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class VerifyInterceptor implements ResponseInterceptor {

    // verify 部分
    private boolean verifyResult;
    private Object verifyData;
    /**
     * Stores the result and counts down only when a latch exists; a report arriving while
     * verifyLatch is null is dropped.
     */
    private final VerifyListener verifyCallback = new VerifyListener() {
        @Override
        public void onVerifyResult(boolean result, Object data) {
            if (verifyLatch != null) {
                verifyResult = result;
                verifyData = data;
                verifyLatch.countDown();
            }
        }
    };

    /**
     * Set by resolveActionUrl and cleared by interceptAction when the route handler cannot report
     * back.
     */
    private boolean retryRequested;
    private CountDownLatch verifyLatch;

    @Override
    public void intercept(ApiResponse response, CallalinRequest request) throws Exception {
        if (response != null && ErrorAction.shouldIntercept(response.getErrorCode())) {
            interceptAction(response);
            if (retryRequested) {
                // 这里需要拦截接口重新执行一次
                verifyLatch = new CountDownLatch(1);
                verifyResult = false;
                // Blocks the intercepting thread, with no timeout, until the listener counts down.
                verifyLatch.await();
                if (verifyResult) {
                    applyVerifiedData(request);
                    // 这里将新的response的内容复制到老的response之中
                    response.copyFromOtherResponse(request.execute());
                }
            }
        }
    }

    private void interceptAction(ApiResponse response) throws InternalException {
        retryRequested = false;
        String actionUrlOrNull = resolveActionUrl(response);
        if (!StringUtils.isEmpty(actionUrlOrNull)) {
            final String actionUrl = actionUrlOrNull;
            String sc = actionUrl.split("\\?")[0];
            // 实际跳转到的路由对应的处理对象
            UrlRouter.UrlHandler urlHandler = RouterFacade.getHandler(sc);
            if (urlHandler instanceof VerifyCallback) {
                ((VerifyCallback) urlHandler).setVerifyListener(verifyCallback);
            } else { // 处理对象不支持回调时，不再等待重试
                // With no way to get a result back, intercept skips waiting.
                retryRequested = false;
            }
            // Opening is posted instead of run on the calling thread, which may then block on the
            // latch.
            ToastUtils.post(new Runnable() {
                @Override
                public void run() {
                    RouterFacade.openUrl(actionUrl);
                }
            });
        }
    }

    private String resolveActionUrl(ApiResponse response) throws InternalException {
        JSONObject json = response.getData();
        String action = json.getString("action");
        String minVersion = json.getString("minVersion");

        Uri uri = Uri.parse(action);
        // retry=true in a supported action URL, in any letter case, asks intercept to wait and retry.
        if ("true".equalsIgnoreCase(uri.getQueryParameter("retry"))
                && ErrorAction.isActionSupported(action, minVersion)) {
            retryRequested = true;
        }

        // 本地支持该 action 时使用接口返回的url，否则返回 null
        return ErrorAction.isActionSupported(action, minVersion) ? uri.toString() : null;
    }

    /**
     * 将 verifyCallback 收到的参数列表写入当前请求的查询参数中
     */
    private void applyVerifiedData(CallalinRequest request) {
        // Only a non-empty List whose first element is an HttpParam replaces the query items;
        // otherwise the items stay as they are, but the request is still run again.
        if (verifyData instanceof List) {
            List params = (List) verifyData;
            if (params.size() > 0 && params.get(0) instanceof HttpParam) {
                request.getQueryParams().setItems(params);
            }
        }
    }

}
