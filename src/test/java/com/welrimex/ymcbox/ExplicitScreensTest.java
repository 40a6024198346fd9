/*
 * Robolectric tests that start screens with explicit intents and drive them. The screens are the
 * search screen, the forum resource web page ResTypeActivity with its link, download and
 * file-chooser hooks, and MeFragment hosted in ResbbsActivity. Network replies come from an OkHttp
 * MockWebServer whose URL is written into MyApplication's base URL before the screen starts.
 * Toasts and background results are awaited with waitFor and waitForToast from LoginActivityTest.
 * request from WebActivityTest wraps a URL for shouldOverrideUrlLoading.
 */
package com.welrimex.ymcbox;

import static com.welrimex.ymcbox.View.Me.LoginActivityTest.waitFor;
import static com.welrimex.ymcbox.View.Me.LoginActivityTest.waitForToast;
import static com.welrimex.ymcbox.View.WebActivityTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.test.core.app.ApplicationProvider;

import com.welrimex.ymcbox.View.Me.LoginActivity;
import com.welrimex.ymcbox.View.Me.MeFragment;
import com.welrimex.ymcbox.View.WebActivity;
import com.welrimex.ymcbox.bbs.ResTypeActivity;
import com.welrimex.ymcbox.bbs.ResbbsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExplicitScreensTest {

    @Test
    public void searchOpensTheXboxProfileOrClosesWhenEmpty() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), SearchActivity.class).putExtra("SEARCH", "Steve");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // Clicking R.id.xbox opens WebActivity with a profile URL built from the SEARCH extra and
        // the XBOX flag set.
        search.findViewById(R.id.xbox).performClick();
        Intent web = shadowOf(search).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://account.xbox.com/zh-cn/Profile?Gamertag=Steve", web.getStringExtra("URL"));
        assertTrue(web.getBooleanExtra("XBOX", false));

        // Started with no SEARCH extra, the screen must toast and finish itself.
        SearchActivity empty = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitForToast("不能为空");
        assertTrue(empty.isFinishing());
    }

    @Test
    public void resTypePageLoadsUrlAndHandsOtherSchemesAndDownloadsOut() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ResTypeActivity.class)
                .putExtra("URL", "https://forum.example/t/maps").putExtra("TITLE", "地图").putExtra("SUBTITLE", "全部");
        ResTypeActivity page = Robolectric.buildActivity(ResTypeActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web);
        Toolbar toolbar = page.findViewById(R.id.toolbar);
        // The URL, TITLE and SUBTITLE extras go to the WebView and the toolbar unchanged.
        assertEquals("https://forum.example/t/maps", shadowOf(web).getLastLoadedUrl());
        assertEquals("地图", toolbar.getTitle().toString());
        assertEquals("全部", toolbar.getSubtitle().toString());

        // An https link returns false, so the WebView loads it itself and no activity is started.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("https://forum.example/d/3")));
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        // A non-web scheme is sent out as an intent carrying the link as its data, and the call
        // returns true.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("baiduyun://open/s/1")));
        assertEquals("baiduyun://open/s/1", shadowOf(page).getNextStartedActivity().getDataString());
        // checkActivities(true) makes startActivity throw when nothing resolves the intent. This
        // simulates a missing handler app, so the page must catch the failure and toast instead.
        shadowOf(page.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("baiduyun://open/s/2")));
        waitForToast("未安装对应app，无法识别目标地址。（如百度网盘、qq等）");
        // Turned off again so the download intent below can start without a resolvable handler.
        shadowOf(page.getApplication()).checkActivities(false);
        // A WebView download is handed to the browser as a BROWSABLE VIEW intent for the download
        // URL.
        shadowOf(web).getDownloadListener().onDownloadStart("https://dl.example/m.mcworld", "ua", "", "", 1);
        Intent download = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://dl.example/m.mcworld", download.getDataString());
    }

    @Test
    public void resTypeFileChooserAnswersWithThePhotoTaken() throws Exception {
        // FileProvider's static roots would still point at the previous test's storage folder.
        CloudTestKit.freshFileProvider();
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ResTypeActivity.class).putExtra("URL", "https://forum.example/up");
        ResTypeActivity page = Robolectric.buildActivity(ResTypeActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web);
        List<Uri[]> answers = new ArrayList<>();
        // The page returns true and starts a chooser for result; answers::add collects the Uri
        // array it hands back.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, null));
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        // The chooser's first initial intent is the camera capture, and its EXTRA_OUTPUT Uri is
        // where the photo must land.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // the camera app writes through the Uri (left open: closing it needs java.io opened to Robolectric)
        page.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).write(new byte[3]);
        // The result has null data, so the page must fall back to the camera's output Uri. The 3
        // bytes written above prove the answered file is that one.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(3, new File(answers.get(0)[0].getPath()).length());
    }

    @Test
    public void profileLeftBeforeTheGroupArrivesDoesNotCrash() throws Exception {
        MockWebServer server = new MockWebServer();
        // The 300 ms body delay keeps the group request in flight while the fragment is added and
        // removed.
        server.enqueue(new MockResponse().setBody("新手上路").setBodyDelay(300, TimeUnit.MILLISECONDS));
        server.start();
        MyApplication app = ApplicationProvider.getApplicationContext();
        app.setBaseurl(server.url("/").toString());
        app.isLogin = true;
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on background threads are collected here instead of being lost, so the test
        // can assert that none happened.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        ResbbsActivity host = Robolectric.buildActivity(ResbbsActivity.class).setup().get();
        MeFragment me = MeFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        host.getSupportFragmentManager().beginTransaction().remove(me).commitNow();
        // Waits until the fragment's request reaches the server, then sleeps past the delayed
        // reply so its callback runs against the removed fragment.
        server.takeRequest();
        Thread.sleep(1000);
        Thread.setDefaultUncaughtExceptionHandler(old);
        server.shutdown();
        // An empty list prints as [], and on failure the message shows each crash.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void profileShowsUserGroupOrAsksToSignIn() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("<li><em>用户组</em><span><a href=\"home.php?mod=spacecp&amp;ac=usergroup&amp;gid=10\" target=\"_blank\">新手上路</a></span></li>"));
        server.start();
        MyApplication app = ApplicationProvider.getApplicationContext();
        app.setBaseurl(server.url("/").toString());
        ResbbsActivity host = Robolectric.buildActivity(ResbbsActivity.class).setup().get();

        // While not logged in, adding the fragment starts LoginActivity at once, and tapping the
        // username starts it again.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MeFragment.newInstance()).commitNow();
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        host.findViewById(R.id.username).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        app.isLogin = true;
        app.setUserid("42");
        // A fresh host with login state and userid 42 set: the fragment requests that user's
        // profile page and shows the group name from the reply.
        ResbbsActivity signedIn = Robolectric.buildActivity(ResbbsActivity.class).setup().get();
        signedIn.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MeFragment.newInstance()).commitNow();
        TextView group = signedIn.findViewById(R.id.ugroup);
        waitFor(() -> "新手上路".contentEquals(group.getText()));
        assertEquals("/home.php?mod=space&uid=42&do=profile", server.takeRequest().getPath());
        assertEquals(null, shadowOf(signedIn).getNextStartedActivity());
        server.shutdown();
    }
}
