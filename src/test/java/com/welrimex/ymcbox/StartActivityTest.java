/*
 * Drives StartActivity, the splash screen, through its launch paths under Robolectric, with a
 * MockWebServer standing in for the app's API and launcher endpoints. Each test can seed the
 * launcher cache file before the activity is built, then polls the main looper until the splash
 * starts its next activity and checks what that intent carries. Several tests then advance the
 * looper clock by seven seconds to show no second handover follows. Static helpers for polling
 * handovers and reading toast text are also used by other test classes.
 */
package com.welrimex.ymcbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.commons.io.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * Granted together in start(); the denial test answers both with two PERMISSION_DENIED
     * results.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private MyApplication app;
    private File ext;
    private final MockWebServer server = new MockWebServer();
    /**
     * Written by the test thread and read on MockWebServer's dispatcher thread, hence volatile;
     * null means the launcher path answers 404.
     */
    private volatile String reply;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        ext = Environment.getExternalStorageDirectory();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the launcher path returns the configured reply, and only once a test has
                // set one.
                if (request.getPath().equals("/p/3-baseapi") && reply != null) return new MockResponse().setBody(reply);
                // Any /nav request gets a disabled navigation list so MainActivity stays quiet;
                // every other path is a 404.
                return request.getPath().startsWith("/nav") ? new MockResponse().setBody("{\"enable\":false}") : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // The API base must point at the mock server before any activity is built, since the
        // splash reads it on start.
        app.setApiUrl(server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        // The launcher URL override is a JVM-wide property, so it is cleared to keep it out of
        // later tests.
        System.clearProperty("ymcbox.launcherUrl");
        server.shutdown();
    }

    /**
     * Permissions are granted and the cache written before setup(), because the splash checks both
     * while it is being created; a null cache leaves the file absent.
     */
    private StartActivity start(String cache) throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        if (cache != null) {
            FileUtils.writeStringToFile(new File(app.getExternalFilesDir("cache"), "launcher.cache"), cache, StandardCharsets.UTF_8);
        }
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /**
     * Idles the main looper and sleeps 50 ms per try, up to 300 tries (about 15 s of real time),
     * so handovers that wait on a background network reply are still seen; returns null if none
     * arrives.
     */
    static Intent handover(StartActivity splash) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Text of the latest toast; blankj ToastUtils shows its own view. */
    public static String toast() {
        // Pending toast posts run before the latest toast is read.
        ShadowLooper.idleMainLooper();
        Toast t = ShadowToast.getLatestToast();
        // A toast without its own view falls back to the shadow's recorded text.
        if (t == null || t.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return textIn(t.getView()).getText().toString();
    }

    /**
     * Depth-first search over children before the view itself, returning the first TextView found
     * or null.
     */
    private static TextView textIn(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = textIn(((ViewGroup) v).getChildAt(i));
            if (t != null) {
                return t;
            }
        }
        return v instanceof TextView ? (TextView) v : null;
    }

    /**
     * The serverapi section carries the mock server's motd URL so its parsed value can be compared
     * exactly, and NAVURL points at /nav, which the dispatcher answers with a disabled list.
     */
    private String config() {
        return "*AD【http://127.0.0.1:9/a.png（AD）http://127.0.0.1:9/b.png】AD*"
                + "￥ADurl【https://ad.example/one`url`https://ad.example/two】ADurl￥"
                + "-!!serverapi【" + server.url("/motd?host=") + "】!!-serverapi"
                + "+NAVURL【" + server.url("/nav") + "】NAVURL+";
    }

    @Test
    public void firstStartMakesFoldersAndMarkersThenOpensMain() throws Exception {
        StartActivity splash = start(null);
        assertTrue(new File(ext, "backups/ymcbox/all").isDirectory());
        assertTrue(new File(ext, "backups/ymcbox/auto").isDirectory());
        assertTrue(new File(ext, "games/com.mojang/minecraftWorlds").isDirectory());
        assertTrue(new File(ext, "Android/data/com.mojang.minecraftpe/files/games/com.mojang/skin_packs").isDirectory());
        assertTrue(new File(app.getExternalFilesDir("cache"), "launcher.cache").isFile());
        assertTrue(new File(app.getExternalFilesDir("look"), "notice.lock").isFile());
        Intent next = handover(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // With no cache on first start, the splash writes the cache file yet hands over no data
        // extra.
        assertNull(next.getStringExtra("data"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedStorageMakesNoFoldersAndSaysSo() {
        // Permissions are not granted here, so the splash asks for them and the test answers the
        // request it made.
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowActivity.PermissionsRequest req = shadowOf(splash).getLastRequestedPermission();
        assertNotNull(req);
        splash.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertEquals("没权限玩个毛，爬", toast());
        // With storage denied, the backup folder is not created.
        assertFalse(new File(ext, "backups/ymcbox/auto").exists());
    }

    @Test
    public void cachedConfigIsAppliedAndHandedOverOnce() throws Exception {
        String cfg = config();
        StartActivity splash = start(cfg);
        assertEquals(server.url("/motd?host=").toString(), app.getMotdApiUrl());
        // The config lists two ad URLs, so the chosen ad index must be 0 or 1.
        assertTrue(app.clickAdInt == 0 || app.clickAdInt == 1);
        Intent next = handover(splash);
        assertEquals(cfg, next.getStringExtra("data"));
        // Seven seconds of looper time passes any delayed handover; a second started activity
        // would mean MainActivity opened twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void cachedConfigWithoutAdsStillHandsOver() throws Exception {
        // A config with no ad sections must still reach MainActivity.
        Intent next = handover(start("-!!serverapi【http://127.0.0.1:9/m】!!-serverapi"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void skipHandsOverAtOnceAndOnce() throws Exception {
        StartActivity splash = start(config());
        // Skip hands over right away, without waiting for any timer.
        splash.findViewById(R.id.skip).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(config(), shadowOf(splash).getNextStartedActivity().getStringExtra("data"));
        assertTrue(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void backedOutSplashOpensNothingLater() throws Exception {
        StartActivity splash = start(config());
        // Backing out before the timer fires must cancel the pending handover.
        splash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void launcherReplyIsHandedOverAndAChangedOneCached() throws Exception {
        // Pointing the launcher URL at the mock server makes the splash fetch /p/3-baseapi.
        System.setProperty("ymcbox.launcherUrl", server.url("/").toString());
        File cache = new File(app.getExternalFilesDir("cache"), "launcher.cache");
        reply = config();
        Intent next = handover(start(config()));
        // the 6 s fallback hands over no data
        assertEquals(reply, next.getStringExtra("data"));
        assertEquals("/p/3-baseapi", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        // Appending a section makes the reply differ from the cached config, so the second start
        // must both hand it over and overwrite the cache file with it.
        reply = config() + "-【n2】-";
        next = handover(start(config()));
        assertEquals(reply, next.getStringExtra("data"));
        assertEquals(reply, FileUtils.readFileToString(cache, StandardCharsets.UTF_8));
    }

    @Test
    public void tappedAdIsOpenedByMain() throws Exception {
        StartActivity splash = start(config());
        // Tapping the ad shows a toast and lets MainActivity open the ad once it starts.
        splash.findViewById(R.id.ad).performClick();
        assertEquals("即将打开", toast());
        Intent next = handover(splash);
        // the click counter's host is only looked up, never reached
        List<String> looked = new CopyOnWriteArrayList<>();
        // Replaces the app's shared client with one whose DNS records each host and then fails, so
        // the click counter request is seen without any real network traffic.
        app.client = app.getClient().newBuilder().dns(host -> {
            looked.add(host);
            throw new UnknownHostException(host);
        }).build();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The opened URL must match whichever of the two ads the splash picked.
        assertEquals(app.clickAdInt == 0 ? "https://ad.example/one" : "https://ad.example/two", view.getDataString());
        // The counter lookup happens off the main thread, so this polls up to about 5 s for it.
        for (int i = 0; i < 100 && looked.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("finicounter.eu.org", looked.get(0));
    }
}
