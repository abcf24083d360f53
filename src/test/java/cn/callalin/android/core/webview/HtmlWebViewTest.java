package cn.callalin.android.core.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import cn.callalin.android.core.NewProcessPlugin;
import cn.callalin.android.core.route.RouterFacade;
import cn.callalin.android.core.ui.page.PageActivity;
import cn.callalin.android.core.webview.client.CallalinChromeClient;
import cn.callalin.android.core.webview.core.page.AsteroidManager;
import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.voyager.lib.business.album.content.AlbumContentTest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The generic web page: a web link that no in-app route takes opens in HTML5Activity's web view,
 * the page's calls to the app's bridge are answered, and its album upload sends the device's photos.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlWebViewTest {

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The web view of the page that a web link opens. */
    private static WebView open(String url) {
        Application app = RuntimeEnvironment.getApplication();
        RouterFacade.openUrl(url);
        Intent page = shadowOf(app).getNextStartedActivity();
        HTML5Activity activity = Robolectric.buildActivity(HTML5Activity.class, page).setup().get();
        return find(activity.getWindow().getDecorView());
    }

    @Test
    public void aWebLinkLoadsInTheWebPageAndItsLinksStayThere() {
        WebView webView = open("https://app.example/agreements/privateAgreement.html");
        assertEquals("https://app.example/agreements/privateAgreement.html", shadowOf(webView).getLastLoadedUrl());
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://app.example/agreements/other.html"));
    }

    @Test
    public void theWebPageOutlivesARecreation() {
        Application app = RuntimeEnvironment.getApplication();
        RouterFacade.openUrl("https://app.example/agreements/privateAgreement.html");
        ActivityController<HTML5Activity> controller = Robolectric.buildActivity(HTML5Activity.class, shadowOf(app).getNextStartedActivity()).setup();
        controller.recreate();
        assertNotNull(find(controller.get().getWindow().getDecorView()));
    }

    @Test
    public void aPagesBridgeCallsAreAnswered() throws Exception {
        WebView webView = open("https://app.example/agreements/privateAgreement.html");
        // What the page's script calls: the call's URL with its callback's name, then the answers.
        Object calls = shadowOf(webView).getJavascriptInterface("mcAndroidWebview1");
        Object answers = shadowOf(webView).getJavascriptInterface("mcAndroidWebview2");
        callInstanceMethod(calls, "getCallalinWebViewData", from(String.class, "http://core.luban.callalin.cn/system/toast?message=%E4%BD%A0%E5%A5%BD"),
                from(String.class, "onToast"));
        callInstanceMethod(calls, "getCallalinWebViewData", from(String.class, "http://core.luban.callalin.cn/user/get?"), from(String.class, "onUser"));

        TestSupport.await(() -> "你好".equals(ShadowToast.getTextOfLatestToast()));
        String[] answer = new String[1];
        TestSupport.await(() -> (answer[0] = callInstanceMethod(answers, "getCallalinWebViewCallbackData")) != null);
        JSONObject user = JSON.parseObject(answer[0]);
        assertEquals("onUser", user.getString("callback"));
        // Nobody is signed in: the bridge answers so, where an unknown call answers 404.
        assertEquals(0, JSON.parseObject(user.getString("data")).getIntValue("errorCode"));
    }

    @Test
    public void anAppletPagesPromptGetsTheTypedAnswer() {
        Application app = RuntimeEnvironment.getApplication();
        AsteroidManager.getInstance().open(app, "https://applets.provider.example/a.html");
        WebView webView = find(Robolectric.buildActivity(PageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get().getWindow().getDecorView());
        String[] answer = new String[1];
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), "名字?", "",
                new JsPromptResult(result -> answer[0] = ((JsPromptResult) result).getStringResult()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("张三");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张三", answer[0]);
    }

    /** The media store's scan, which a camera request's file target passes through, keeping the file. */
    public static class ScanProvider extends AlbumContentTest.MediaStoreProvider {
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }

    @Test
    public void aPhotoTakenForAPagesFileInputReachesThePage() throws Exception {
        Robolectric.setupContentProvider(ScanProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        RouterFacade.openUrl("https://app.example/upload.html");
        HTML5Activity activity = Robolectric.buildActivity(HTML5Activity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        WebView webView = find(activity.getWindow().getDecorView());
        Uri[][] chosen = new Uri[1][];
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> chosen[0] = uris, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The camera app writes the photo where it was told and answers without data.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(Uri.fromFile(photo)), Arrays.asList(chosen[0]));
    }

    @Test
    public void aPickerAnsweringWithoutAFileLeavesThePagesSingleFileInputEmpty() {
        Application app = RuntimeEnvironment.getApplication();
        RouterFacade.openUrl("https://app.example/upload.html");
        HTML5Activity activity = Robolectric.buildActivity(HTML5Activity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        WebView webView = find(activity.getWindow().getDecorView());
        Uri[] chosen = {Uri.EMPTY};
        ((CallalinChromeClient) shadowOf(webView).getWebChromeClient()).openFileChooser(uri -> chosen[0] = uri, "*/*", null);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A document picker, for which no capture file is made, answers OK without a file.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent());
        assertNull(chosen[0]);
    }

    @Test
    public void aPagesAlbumUploadSendsTheDevicesPhotos() throws Exception {
        File photo = File.createTempFile("album", ".jpg");
        byte[] bytes = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        Files.write(photo.toPath(), bytes);
        AlbumContentTest.storePhoto(photo);
        WebView webView = open("https://app.example/album.html");

        callInstanceMethod(shadowOf(webView).getJavascriptInterface("mcAndroidWebview1"), "getCallalinWebViewData",
                from(String.class, "http://core.luban.callalin.cn/uploadAlbum?userToken=token-a"), from(String.class, "onUpload"));
        TestSupport.await(() -> NewProcessPlugin.core().files.values().stream()
                .anyMatch(file -> Arrays.equals(file, bytes)));
    }
}
