/*
 * Exercises the forum and discover tabs of MainActivity, whose web views load pages from a base
 * URL pointed at a MockWebServer. Tabs are switched through the bottom navigation view, and the
 * test then drives each tab's WebView shadow directly: it invokes the JavaScript bridges, the
 * WebViewClient's URL override, the download listener and the long-press listener. Pages other
 * than the tab's own listing must be handed to WebActivity with their full URL, while
 * long-pressing an image downloads it into Pictures/mcDownload on a background thread and reports
 * failure with a toast.
 */
package com.welrimex.ymcbox.View.Discover;

import static com.welrimex.ymcbox.ResActivityTest.toast;
import static com.welrimex.ymcbox.View.WebActivityTest.call;
import static com.welrimex.ymcbox.View.WebActivityTest.request;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welrimex.ymcbox.MainActivity;
import com.welrimex.ymcbox.MyApplication;
import com.welrimex.ymcbox.R;
import com.welrimex.ymcbox.View.WebActivity;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebTabsTest {
    MockWebServer server = new MockWebServer();
    /**
     * Server root URL ending in a slash; expected page URLs are this value plus a path without its
     * leading slash.
     */
    String base;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        server.start();
        // Storage is marked mounted and permissions granted so image saves can write to external
        // storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        base = server.url("/").toString();
        MyApplication app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The base URL is set before MainActivity is built, since its tabs read it when they
        // create their web views.
        app.setBaseurl(base);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Switches tabs through the bottom navigation, idles so the fragment transaction commits, and
     * returns the first attached fragment of the given type, failing with its class name
     * otherwise.
     */
    Fragment tab(int item, Class<? extends Fragment> type) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
        ShadowLooper.idleMainLooper();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError(type.getName());
    }

    /**
     * Idling first lets any posted startActivity run before the next intent is read.
     */
    Intent started() {
        ShadowLooper.idleMainLooper();
        return shadowOf(main).getNextStartedActivity();
    }

    void assertWeb(Intent intent, String url) {
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("URL"));
    }

    @Test
    public void forumTabShowsListingAndHandsPagesToWebActivity() throws Exception {
        AdviceFragment forum = (AdviceFragment) tab(R.id.action_advice, AdviceFragment.class);
        WebView web = forum.clubview.getWebCreator().getWebView();
        ShadowWebView shadow = shadowOf(web);
        assertEquals(base + "t/minecraft", shadow.getLastLoadedUrl());

        forum.getView().findViewById(R.id.add).performClick();
        Intent compose = started();
        assertWeb(compose, base + "compose");
        assertTrue(compose.getBooleanExtra("hidebar", false));

        // A route change to the tab's own listing path starts nothing.
        call(shadow.getJavascriptInterface("RouteChanged"), "routeChanged", "/t/minecraft");
        assertNull(started());
        // Any other route opens WebActivity with base plus the path, e.g. "/d/42" becomes base +
        // "d/42", and the page is told through routedByAndroid() that the app handled it.
        call(shadow.getJavascriptInterface("RouteChanged"), "routeChanged", "/d/42");
        assertWeb(started(), base + "d/42");
        assertEquals("routedByAndroid()", shadow.getLastEvaluatedJavascript());
        call(shadow.getJavascriptInterface("Bedrockbox"), "hideBar");
        ShadowLooper.idleMainLooper();
        assertEquals("hideBar()", shadow.getLastEvaluatedJavascript());

        // Links are intercepted: the override returns true, opens WebActivity, and the tab keeps
        // its listing page loaded.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, request(base + "u/steve")));
        assertWeb(started(), base + "u/steve");
        assertEquals(base + "t/minecraft", shadow.getLastLoadedUrl());

        // Downloads are handed to the system as an ACTION_VIEW intent for the file URL.
        shadow.getDownloadListener().onDownloadStart(base + "a.zip", "ua", "", "application/zip", 1);
        Intent download = started();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(base + "a.zip", download.getDataString());
    }

    @Test
    public void discoverTabShowsTagsAndRoutesOtherPaths() throws Exception {
        DiscoverFragment discover = (DiscoverFragment) tab(R.id.action_discover, DiscoverFragment.class);
        WebView web = discover.tagsView.getWebCreator().getWebView();
        ShadowWebView shadow = shadowOf(web);
        assertEquals(base + "tags", shadow.getLastLoadedUrl());

        discover.getView().findViewById(R.id.add).performClick();
        assertWeb(started(), base + "compose");
        call(shadow.getJavascriptInterface("RouteChanged"), "routeChanged", "/tags");
        assertNull(started());
        call(shadow.getJavascriptInterface("RouteChanged"), "routeChanged", "/t/news");
        assertWeb(started(), base + "t/news");
        // The discover tab calls its own script, routedByAndroidtags(), instead of the forum's.
        assertEquals("routedByAndroidtags()", shadow.getLastEvaluatedJavascript());
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, request(base + "d/1"));
        assertWeb(started(), base + "d/1");
    }

    static boolean longPress(WebView web) {
        // Returns whether the listener consumed the long press.
        return shadowOf(web).getOnLongClickListener().onLongClick(web);
    }

    void failedSaveIsTold(WebView web) throws Exception {
        // Each call queues its own 404, so the test can run once per tab against the same server.
        server.enqueue(new MockResponse().setResponseCode(404));
        ShadowToast.reset();
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, base + "img/gone.png"));
        assertTrue(longPress(web));
        // The save runs in the background, so this polls up to about 5 s for the failure toast.
        for (int i = 0; i < 100 && toast() == null; i++) Thread.sleep(50);
        assertEquals("保存失败", toast());
    }

    @Test
    public void failedImageSaveIsToldOnBothTabs() throws Exception {
        failedSaveIsTold(((AdviceFragment) tab(R.id.action_advice, AdviceFragment.class)).clubview.getWebCreator().getWebView());
        failedSaveIsTold(((DiscoverFragment) tab(R.id.action_discover, DiscoverFragment.class)).tagsView.getWebCreator().getWebView());
    }

    @Test
    public void longPressOnImageSavesItToPictures() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        server.enqueue(new MockResponse().setBody(new Buffer().write(png)));
        WebView web = ((AdviceFragment) tab(R.id.action_advice, AdviceFragment.class)).clubview.getWebCreator().getWebView();
        File saved = new File(Environment.getExternalStorageDirectory(), "Pictures/mcDownload/cat.png");

        // A link hit is not consumed, so the long press falls through to the default handling.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, base + "d/1"));
        assertFalse(longPress(web));
        // An image URL ending in a slash is consumed but leads to no request; the single request
        // counted below proves only cat.png was fetched.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, base + "img/"));
        assertTrue(longPress(web));
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, base + "img/cat.png"));
        assertTrue(longPress(web));
        // Waits until the whole body is on disk, not just until the file exists.
        for (int i = 0; i < 100 && !(saved.exists() && saved.length() == png.length); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
        assertEquals("/img/cat.png", server.takeRequest().getPath());
        assertEquals(1, server.getRequestCount());
    }
}
