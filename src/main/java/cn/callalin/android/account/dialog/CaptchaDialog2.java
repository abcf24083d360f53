/*
 * A dialog fragment that shows a captcha image loaded from the response's URL, takes the typed
 * code and submits it. showCaptchaDialog stores the response before calling show, because onCreate
 * closes any instance that has none, and onCreateDialog then inflates the layout, binds the views
 * and starts the first image load. On OK, a non-empty code goes to the listener from setCallback
 * when one is set, and otherwise to the ApiCallback from createTask, which subclasses override.
 * The default task shows the shared loading dialog, closes everything on success, and reloads the
 * image with the server message on error code 20011.
 */
package cn.callalin.android.account.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.callalin.android.account.api.CaptchaApi;
import cn.callalin.android.account.api.data.PopupCaptchaResponse;
import cn.callalin.android.account.ui.LoadingDialog;
import cn.callalin.android.core.api.callback.ApiCallback;
import cn.callalin.android.core.api.callback.AsyncRunner;
import cn.callalin.android.core.api.callback.WeakRefCallback;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.core.utils.DimensionUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.image.loader.ImageLoader;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.UUID;

public class CaptchaDialog2 extends DialogFragment implements TextWatcher, View.OnClickListener {
    private TextView titleView;
    private ImageView captchaImage;
    private EditText captchaInput;
    private View clearButton;
    private ProgressBar progressView;
    private TextView errorView;
    /**
     * Set by the static factories of this class and its subclasses before show. bindViews and
     * refreshCaptcha dereference it with no null check, so onCreate's guard must run before any
     * view is built.
     */
    protected PopupCaptchaResponse captchaResponse;
    /**
     * Created lazily by getLoadingDialog against CallalinConfig's current activity rather than
     * this fragment's host, and released in onDetach.
     */
    protected LoadingDialog loadingDialog;

    /**
     * When non-null, submit hands the code to this listener and starts no task, so the dialog
     * stays open until the listener dismisses it.
     */
    private OnCaptchaInputListener callback;

    /**
     * Returns null after a toast when the response is null. Otherwise it returns the shown
     * instance so the caller can chain setCallback, which still takes effect because submit reads
     * the field only when OK is pressed.
     */
    public static CaptchaDialog2 showCaptchaDialog(FragmentManager fm, PopupCaptchaResponse captchaResponse) {
        if (captchaResponse == null) {
            ToastUtils.showToast("非法的验证码弹框请求");
            return null;
        }
        CaptchaDialog2 captchaDialog = new CaptchaDialog2();
        captchaDialog.captchaResponse = captchaResponse;
        captchaDialog.show(fm, null);
        return captchaDialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // FragmentManager throws IllegalStateException when a transaction is committed after the
        // host saved its state. Here that is logged and the dialog is simply not shown, instead of
        // crashing.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            Log.i("CaptchaDialog", "project in background");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system (rotation, process restore) without the captcha and callbacks
        // it was shown with: it closes instead of building a dialog.
        if (captchaResponse == null) {
            // setShowsDialog(false) stops the fragment from creating and showing a dialog whose
            // views would need captchaResponse, and dismiss removes the fragment.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext(), R.style.Account__Dialog);
        View view = View.inflate(getContext(), R.layout.account__dialog_captcha, null);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bindViews(view);

        setupWindow(dialog);
        return dialog;
    }

    private void setupWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams LayoutParams = window.getAttributes();

        LayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Width is the real screen width minus dipToPixel(60). For example, if that gives 180 on a
        // 1080-pixel screen, the dialog is 900 pixels wide. Gravity only centres it horizontally.
        LayoutParams.width = DeviceUtils.getRealWidth(window.getWindowManager()) - DimensionUtils.dipToPixel(60);
        window.setAttributes(LayoutParams);
        // A transparent decor and zero padding mean only the inflated layout is drawn, and no
        // decor padding eats into the width set above.
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
    }

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.title);
        captchaImage = (ImageView) view.findViewById(R.id.captcha_view);
        progressView = (ProgressBar) view.findViewById(R.id.progress_view);
        errorView = (TextView) view.findViewById(R.id.error_view);
        captchaInput = (EditText) view.findViewById(R.id.captcha_input);
        clearButton = view.findViewById(R.id.captcha_clear);

        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.captcha_refresh).setOnClickListener(this);
        captchaImage.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        captchaInput.addTextChangedListener(this);
        // The layout's own title stays unless the response carries a non-empty one.
        if (StringUtils.isNotEmpty(captchaResponse.getTitle())) {
            titleView.setText(captchaResponse.getTitle());
        }
        // Binding also starts the first image load, so the first captcha appears without any
        // click.
        refreshCaptcha(null);
    }

    public CaptchaDialog2 setCallback(OnCaptchaInputListener callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.btn_ok) {
            submit();
        } else if (id == R.id.captcha_refresh || id == R.id.captcha_view) {
            refreshCaptcha(null);
        } else if (id == R.id.captcha_clear) {
            // Clearing the text fires afterTextChanged, which hides the clear button again.
            captchaInput.setText("");
        }
    }

    private void submit() {
        String value = captchaInput.getText().toString();
        // An empty code only shows a toast. Neither the callback nor a task runs.
        if (StringUtils.isEmpty(value)) {
            ToastUtils.showToast("请输入验证码");
            return;
        }
        if (callback != null) {
            callback.onCaptchaInput(captchaResponse, value);
            return;
        }
        AsyncRunner.execute(createTask(value));
    }

    /**
     * Hook for subclasses. The default passes getActivity() to the weak-reference callback, while
     * the subclasses pass CallalinConfig's current activity.
     */
    protected ApiCallback createTask(String value) {
        return new VerifyTask(this, getActivity(), captchaResponse, value);
    }

    /**
     * Public so the tasks can call it with the server's message, which replaces the title only
     * when non-empty. Each call resets the image to the gray placeholder, shows the spinner, hides
     * the error view and clears the input.
     */
    public void refreshCaptcha(String error) {
        if (StringUtils.isNotEmpty(error)) {
            titleView.setText(error);
        }
        captchaImage.setImageResource(R.drawable.account__gray_bg);
        progressView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        String capchaUrl = captchaResponse.getCaptchaUrl();
        // A random _r parameter, a UUID without dashes, is appended so every load asks for a new
        // image rather than a cached one. "/captcha" becomes "/captcha?_r=…", "/captcha?" becomes
        // "/captcha?_r=…", and "/captcha?a=1" becomes "/captcha?a=1&_r=…".
        int pos = capchaUrl.indexOf("?");
        if (pos != -1) {
            if (pos == capchaUrl.length() - 1) {
                capchaUrl = capchaUrl + "_r=" + UUID.randomUUID().toString().replace("-", "");
            } else {
                capchaUrl = capchaUrl + "&_r=" + UUID.randomUUID().toString().replace("-", "");
            }
        } else {
            capchaUrl = capchaUrl + "?_r=" + UUID.randomUUID().toString().replace("-", "");
        }
        // The listener only toggles the spinner and error view. Returning false from both methods
        // lets Glide go on to update the image view itself.
        ImageLoader.displayImage(captchaImage, capchaUrl, 0,
                new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        errorView.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        errorView.setVisibility(View.GONE);
                        progressView.setVisibility(View.GONE);
                        return false;
                    }
                });
        // The old code is cleared so it is not submitted against the new image.
        captchaInput.setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // INVISIBLE rather than GONE keeps the button's space, so the input field does not shift
        // as text comes and goes.
        if (StringUtils.isEmpty(captchaInput.getText().toString())) {
            clearButton.setVisibility(View.INVISIBLE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    public void dismissLoading() {
        // Checks the field directly, so calling this before any loading dialog exists does not
        // create one just to dismiss it.
        if (loadingDialog != null) {
            getLoadingDialog().dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismisses the loading dialog so it does not outlive the fragment. Nulling the field
        // makes the next getLoadingDialog build a fresh one.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(CallalinConfig.getCurrentActivity());
        }
        return loadingDialog;
    }

    /**
     * Static, so it holds the dialog only through this explicit field. The activity goes to
     * WeakRefCallback. onSuccess casts the result to String, matching what verify returns from
     * doInBackground.
     */
    private static class VerifyTask extends WeakRefCallback {
        private PopupCaptchaResponse captchaResponse;
        private String code;
        CaptchaDialog2 dialog;

        private CaptchaApi api = new CaptchaApi();

        @Override
        public void onSuccess(Object result) {
            onVerified((String) result);
        }

        @Override
        public Object doInBackground() throws Exception {
            return verify();
        }

        public VerifyTask(CaptchaDialog2 dialog, Activity activity, PopupCaptchaResponse captchaResponse, String code) {
            super(activity);
            this.captchaResponse = captchaResponse;
            this.code = code;
            this.dialog = dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            // The loading dialog is created on first use here and closed by dismissLoading on both
            // success and error.
            dialog.getLoadingDialog().showLoading("正在验证...");
        }

        public String verify() throws Exception {
            return api.verifyCaptcha(captchaResponse, code);
        }

        @Override
        public void onError(final Exception e) {
            // The loading dialog closes on every error, but only code 20011 leads to anything
            // further. Other errors leave the dialog open with no message.
            dialog.dismissLoading();
            if (e instanceof ApiException) {
                final ApiException exception = (ApiException) e;
                // 20011: wrong captcha, load a new one
                if (exception.getErrorCode() == 20011) {
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.refreshCaptcha(exception.getMessage());
                        }
                    });
                }
            }
        }

        public void onVerified(String value) {
            // The verified value is ignored. Success only closes the loading dialog and this
            // fragment.
            dialog.dismissLoading();
            dialog.dismiss();
        }
    }

    public interface OnCaptchaInputListener {
        /**
         * must call dialog.dismiss manually
         * @param captchaResponse current captcha response
         * @param captchaCode value user input
         */
        void onCaptchaInput(PopupCaptchaResponse captchaResponse, String captchaCode);
    }
}
