package cn.callalin.android.core.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.callalin.android.core.route.RouterFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The generic web page: a web link that no in-app route takes opens in HTML5Activity's web view. */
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

    @Test
    public void aWebLinkLoadsInTheWebPageAndItsLinksStayThere() {
        Application app = RuntimeEnvironment.getApplication();
        RouterFacade.openUrl("https://app.example/agreements/privateAgreement.html");
        Intent page = shadowOf(app).getNextStartedActivity();
        HTML5Activity activity = Robolectric.buildActivity(HTML5Activity.class, page).setup().get();

        WebView webView = find(activity.getWindow().getDecorView());
        assertEquals("https://app.example/agreements/privateAgreement.html", shadowOf(webView).getLastLoadedUrl());
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://app.example/agreements/other.html"));
    }
}
