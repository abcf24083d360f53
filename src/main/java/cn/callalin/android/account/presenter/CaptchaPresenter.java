/*
 * Loads an image captcha into a CaptchaView and remembers its id for a later answer. bindModel
 * stores the model, starts the first load and makes the refresh control reload. Each load runs a
 * CaptchaLoadTask through AsyncRunner, which fetches from the model's request URL. On success the
 * task shows the image and records captchaId. Callers read getCaptchaId and getInputCode together
 * to submit an answer.
 */
package cn.callalin.android.account.presenter;

import android.view.View;

import cn.callalin.android.account.api.AuthApi;
import cn.callalin.android.account.api.data.CaptchaResponse;
import cn.callalin.android.account.data.CaptchaModel;
import cn.callalin.android.account.ui.CaptchaView;
import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.callback.ApiCallback;
import cn.callalin.android.core.api.callback.AsyncRunner;
import cn.callalin.android.image.loader.ImageLoader;
import cn.callalin.android.ui.framework.mvp.BasePresenter2;

public class CaptchaPresenter extends BasePresenter2<CaptchaView, CaptchaModel> {

    private CaptchaModel model;
    private String captchaId;

    public CaptchaPresenter(CaptchaView view) {
        super(view);
    }

    @Override
    public void bindModel(CaptchaModel model) {
        // A null model is ignored, so no load starts and no listener is set. loadCaptcha needs a
        // bound model because it reads model.requestUrl.
        if (model != null) {
            this.model = model;
            loadCaptcha();
            view.getRefresh().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadCaptcha();
                }
            });
        }
    }

    public void loadCaptcha() {
        AsyncRunner.execute(new CaptchaLoadTask(model.requestUrl));
    }

    public String getInputCode() {
        return view.getCode().getText().toString();
    }

    public String getCaptchaId() {
        // Null until the first load succeeds; a failed reload leaves the previous id in place.
        return captchaId;
    }

    private class CaptchaLoadTask implements ApiCallback {

        private String url;

        public CaptchaLoadTask(String url) {
            this.url = url;
        }

        public CaptchaResponse fetchCaptcha() throws Exception {
            AuthApi authApi = new AuthApi();
            ApiResponse response = authApi.createRequest(url);
            CaptchaResponse captchaResponse = response.getData(CaptchaResponse.class);
            return captchaResponse;
        }

        public void showCaptcha(CaptchaResponse response) {
            view.getCaptcha().setVisibility(View.VISIBLE);
            // The id is recorded before the image is displayed, so it matches the latest captcha
            // that was fetched successfully.
            captchaId = response.getCaptchaId();
            ImageLoader.display(view.getCaptcha(), response.getCaptchaUrl(), 0);
        }

        @Override
        public void onSuccess(Object o) {
            showCaptcha((CaptchaResponse) o);
        }

        @Override
        public Object doInBackground() throws Exception {
            return fetchCaptcha();
        }

        @Override
        public void onError(Exception e) {
            view.getError().setVisibility(View.VISIBLE);
        }

        @Override
        public void onStart() {
            // Hides the old image and error, shows progress and disables refresh while loading;
            // onFinally re-enables refresh whatever the outcome.
            view.getProgress().setVisibility(View.VISIBLE);
            view.getError().setVisibility(View.INVISIBLE);
            view.getCaptcha().setVisibility(View.INVISIBLE);
            view.getRefresh().setEnabled(false);
        }

        @Override
        public void onFinally() {
            view.getProgress().setVisibility(View.INVISIBLE);
            view.getRefresh().setEnabled(true);
        }
    }
}
