/*
 * Robolectric tests for WebActivity, which loads the URL extra in a web view placed inside the
 * "view" container. open() builds the activity from the given extras and idles the main looper so
 * that posted work, including the first load, has run; web() then finds the WebView in the view
 * tree. The tests reach the clients, download listener and JavaScript bridge that the activity
 * registered through ShadowWebView and call them directly. They check toolbar text, the last
 * loaded URL, and which intents were started.
 */
package com.welrimex.ymcbox.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.test.core.app.ApplicationProvider;

import com.welrimex.ymcbox.R;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * Base page for every test; the link test moves to a sibling thread on the same host.
     */
    static final String PAGE = "https://forum.example/d/7";

    static WebActivity open(Intent extras) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), WebActivity.class).putExtras(extras);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Without idling, the load queued during setup may not have run yet, and getLastLoadedUrl
        // would not show PAGE.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The web view that AgentWeb put into the "view" container. */
    static WebView web(WebActivity activity) {
        return findWeb(activity.findViewById(R.id.view));
    }

    /**
     * Depth-first search that returns the first WebView found, or null when the subtree has none.
     * The instanceof check in the loop condition ends the loop at once for leaf views.
     */
    static WebView findWeb(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = findWeb(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /**
     * A minimal main-frame GET with a user gesture and no headers. It is just enough to call
     * shouldOverrideUrlLoading(WebView, WebResourceRequest) directly.
     */
    public static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void loadsUrlWithTitleAndSharesIt() {
        WebActivity activity = open(new Intent().putExtra("URL", PAGE).putExtra("TITLE", "帖子").putExtra("SUBTITLE", "副标题"));
        WebView webView = web(activity);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("帖子", toolbar.getTitle().toString());
        assertEquals("副标题", toolbar.getSubtitle().toString());
        // A page title arriving later must not replace a title given through the TITLE extra.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Page title");
        assertEquals("帖子", toolbar.getTitle().toString());

        // Share wraps an ACTION_SEND, with the current URL as EXTRA_TEXT, inside a chooser intent.
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(PAGE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pageTitleAppliesWithoutTitleExtraAndLinksAndDownloadsAreRouted() {
        WebActivity activity = open(new Intent().putExtra("URL", PAGE));
        WebView webView = web(activity);
        // Without a TITLE extra, the page title does become the toolbar title.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Page title");
        assertEquals("Page title", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());

        String next = "https://forum.example/d/8";
        // An https link stays in the view: the client returns true and loads the link itself, no
        // activity starts, and share then uses the new URL.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request(next)));
        assertEquals(next, shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(next, send.getStringExtra(Intent.EXTRA_TEXT));

        // A link with another scheme is handed to the system as ACTION_VIEW, and the web view
        // stays on the last loaded page.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("mqqapi://card/show"));
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("mqqapi://card/show", other.getDataString());
        assertEquals(next, shadowOf(webView).getLastLoadedUrl());

        // A download leaves the app as an ACTION_VIEW of the file's URL.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://forum.example/f.mcpack", "ua", "", "application/zip", 10);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://forum.example/f.mcpack", download.getDataString());
    }

    @Test
    public void backStepsThroughHistoryThenCloses() {
        WebActivity activity = open(new Intent().putExtra("URL", PAGE));
        ShadowWebView shadow = shadowOf(web(activity));
        // While the view can go back, back goes back in history and consumes the key. Once it
        // cannot, back still returns true but finishes the activity.
        shadow.setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadow.setCanGoBack(false);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hidebarScrollsPastTheSiteBarAndBridgeCallsPageHideBar() throws Exception {
        WebActivity activity = open(new Intent().putExtra("URL", PAGE).putExtra("hidebar", true));
        WebView webView = web(activity);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        // With hidebar, finishing the page loads a javascript: scroll, and this assertion fixes
        // its exact offset.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
        assertEquals("javascript:window.scrollTo(0,47.5);", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The bridge registered as "Bedrockbox" exposes hideBar. It evaluates hideBar() in the
        // page through the main looper, hence the idle before the check.
        call(shadowOf(webView).getJavascriptInterface("Bedrockbox"), "hideBar");
        ShadowLooper.idleMainLooper();
        assertEquals("hideBar()", shadowOf(webView).getLastEvaluatedJavascript());
    }

    /**
     * Reflectively invokes the first public method with that name, whatever its overloads or
     * parameter types, so args must fit that method. Throws AssertionError when no method has the
     * name.
     */
    public static void call(Object bridge, String method, Object... args) throws Exception {
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        }
        throw new AssertionError("no " + method);
    }
}
