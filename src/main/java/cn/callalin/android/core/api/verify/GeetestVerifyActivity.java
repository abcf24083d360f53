/*
 * Runs a Geetest check and reports the outcome to the VerifyCallback that the router holds for the
 * VERIFY_GEETEST URL. onCreate shows a progress dialog, and loadChallenge fetches challenge data
 * in the background. On success the request id is kept, and the parsed gt, challenge and success
 * values open a GeetestDialog. A passed dialog result goes back to the server through
 * submitVerify, and a successful submit reports true, sets resultReported and finishes. Cancel,
 * close, load failure, submit error and the back button only finish, which leaves onDestroy to
 * report false.
 */
package cn.callalin.android.core.api.verify;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.callalin.android.core.api.callback.ApiCallback;
import cn.callalin.android.core.api.callback.AsyncRunner;
import cn.callalin.android.core.api.verify.geetest.GeetestCheckInfo;
import cn.callalin.android.core.api.verify.geetest.GeetestDialog;
import cn.callalin.android.core.route.RouterFacade;
import cn.callalin.android.core.route.UrlRouter;
import cn.callalin.android.framework.core.R;

import com.alibaba.fastjson.JSONObject;

public class GeetestVerifyActivity extends Activity {
    private GeetestApi verifyApi = new GeetestApi();
    private ProgressDialog progressDialog;
    private View backView;

    /**
     * Comes with the challenge and is sent back with the answer in submitVerify, tying the two
     * requests together. It is null until loadChallenge succeeds.
     */
    private String requestId;
    /**
     * Set only after a successful submit has reported true, so onDestroy does not also report
     * false.
     */
    private boolean resultReported;

    public static void start(Context context) {
        Intent intent = new Intent(context, GeetestVerifyActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.core__api_verify_activity_geetest);

        backView = findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeetestVerifyActivity.this.finish();
            }
        });

        progressDialog = new ProgressDialog(GeetestVerifyActivity.this);
        loadChallenge();
    }

    /**
     * The callback is looked up by URL on each use, not stored. If no handler is registered, or
     * the handler is not a VerifyCallback, results are not delivered.
     */
    private VerifyCallback getCallback() {
        UrlRouter.UrlHandler handler = RouterFacade.getHandler(ErrorAction.VERIFY_GEETEST.url);
        if (handler instanceof VerifyCallback) {
            return (VerifyCallback) handler;
        }
        return null;
    }

    private void loadChallenge() {
        progressDialog.setMessage("正在加载验证码");
        progressDialog.show();
        // doInBackground fetches the challenge, and its outcome goes to onSuccess or onError.
        // onStart and onFinally do nothing here.
        AsyncRunner.execute(new ApiCallback<GeetestCheckInfo>() {
            @Override
            public GeetestCheckInfo doInBackground() throws Exception {
                return requestChallenge();
            }

            @Override
            public void onSuccess(GeetestCheckInfo checkInfo) {
                handleChallenge(checkInfo);
            }

            public GeetestCheckInfo requestChallenge() throws Exception {
                return verifyApi.getCheckInfo();
            }

            public void handleChallenge(GeetestCheckInfo checkInfo) {
                progressDialog.dismiss();
                requestId = checkInfo.getReqId();

                // The content is a JSON string. Its gt, challenge and success fields go to the
                // dialog unchanged.
                JSONObject content = JSONObject.parseObject(checkInfo.getContent());
                showChallenge(content.getString("gt"), content.getString("challenge"), content.getBoolean("success"));
            }

            @Override
            public void onError(Exception e) {
                // Any load failure shows the exception message and closes the page, so onDestroy
                // reports false.
                Toast.makeText(GeetestVerifyActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                GeetestVerifyActivity.this.finish();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinally() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every exit path, so false is reported unless handleVerified has already
        // reported true.
        VerifyCallback callback = getCallback();
        if (callback != null && !resultReported) {
            callback.onResult(false, null);
        }
    }

    private void showChallenge(final String gt, final String challenge, final boolean success) {
        GeetestDialog geetestDialog = new GeetestDialog(GeetestVerifyActivity.this, "请完成下方的验证任务", gt, challenge, success);
        // Cancelling the dialog ends the whole verification, not just the dialog.
        geetestDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(GeetestVerifyActivity.this, "取消验证", Toast.LENGTH_SHORT).show();
                GeetestVerifyActivity.this.finish();
            }
        });
        geetestDialog.setListener(new GeetestDialog.GeetestDialogListener() {
            @Override
            public void onReady(Boolean ready) {
                progressDialog.dismiss();
            }

            @Override
            public void onClose() {
                GeetestVerifyActivity.this.finish();
            }

            @Override
            public void onResult(boolean result, String resultData) {
                // On a passed check, the three geetest_* fields of the result JSON are forwarded
                // to the server. On a failed check only a toast is shown, and the activity is not
                // finished here.
                if (result) {
                    JSONObject geetestData = JSONObject.parseObject(resultData);
                    submitVerify(geetestData.getString("geetest_challenge"),
                            geetestData.getString("geetest_validate"),
                            geetestData.getString("geetest_seccode"));
                } else {
                    Toast.makeText(GeetestVerifyActivity.this, "验证失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoadFailed() {
                Toast.makeText(GeetestVerifyActivity.this, "加载验证码失败", Toast.LENGTH_SHORT).show();
                GeetestVerifyActivity.this.finish();
            }
        });
    }

    private void submitVerify(final String challenge, final String validate, final String seccode) {
        progressDialog.setMessage("正在验证");
        AsyncRunner.execute(new ApiCallback<Void>() {

            @Override
            public Void doInBackground() throws Exception {
                return requestSubmit();
            }

            @Override
            public void onSuccess(Void aVoid) {
                handleVerified(aVoid);
            }

            public Void requestSubmit() throws Exception {
                // Sends the id from loadChallenge together with the three values. Any exception
                // thrown here goes to onError.
                verifyApi.verify(requestId, challenge, validate, seccode);
                return null;
            }

            // resultReported must be true before finish leads to onDestroy, or the callback would
            // get false after true.
            public void handleVerified(Void aVoid) {
                VerifyCallback callback = getCallback();
                if (callback != null) {
                    callback.onResult(true, null);
                }
                resultReported = true;
                GeetestVerifyActivity.this.finish();
            }

            @Override
            public void onError(Exception e) {
                // A failed submit closes the page without a message, and onDestroy then reports
                // false.
                GeetestVerifyActivity.this.finish();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinally() {

            }
        });
    }
}
