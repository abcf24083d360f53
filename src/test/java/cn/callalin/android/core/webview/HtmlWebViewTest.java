package cn.callalin.android.core.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.callalin.android.core.NewProcessPlugin;
import cn.callalin.android.core.route.RouterFacade;
import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.voyager.lib.business.album.content.AlbumContentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The generic web page: a web link that no in-app route takes opens in HTML5Activity's web view;
 * its album upload sends the device's photos.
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
    public void aPagesAlbumUploadSendsTheDevicesPhotos() throws Exception {
        File photo = File.createTempFile("album", ".jpg");
        byte[] bytes = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        Files.write(photo.toPath(), bytes);
        AlbumContentTest.storePhoto(photo);
        WebView webView = open("https://app.example/album.html");

        // The page's call /uploadAlbum?userToken=..., as the bridge hands it to its function.
        Map<String, String> call = new HashMap<>();
        call.put("userToken", "token-a");
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(webView, "jsBridge"), "invokeFunction",
                ReflectionHelpers.ClassParameter.from(String.class, "/uploadAlbum"), ReflectionHelpers.ClassParameter.from(Map.class, call));
        TestSupport.await(() -> NewProcessPlugin.core().files.values().stream()
                .anyMatch(file -> Arrays.equals(file, bytes)));
    }
}
