/*
 * Tests the skin lookup screen against a MockWebServer that answers three requests in a chain. A
 * profile request by name returns an id. The session request for that id returns base64 textures
 * JSON whose SKIN url points back at the server. That url returns a short byte body. setUp points
 * SkinUtils' static profileApi and sessionApi fields at the server before each test. The tests
 * press the get button and await the status text, the WebView URL, the clipboard or the saved
 * file.
 */
package com.welrimex.ymcbox;

import static com.welrimex.ymcbox.CloudTestKit.await;
import static com.welrimex.ymcbox.CloudTestKit.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.blankj.utilcode.util.PathUtils;
import com.welrimex.ymcbox.Util.SkinUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SkinGetActivityTest {
    /**
     * The download check compares the saved file's length with this array's length, 7.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    private final MockWebServer api = new MockWebServer();
    private String skinUrl;
    /**
     * Holds back the "Slow" profile reply until the test releases it; each test instance gets a
     * fresh latch.
     */
    private final CountDownLatch slow = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Marks external storage as mounted, so the download has a DCIM folder to write to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        skinUrl = api.url("/texture/0a1b2c3d4e").toString();
        // NO_WRAP keeps the base64 on one line, so it can sit inside the JSON string of the
        // session reply.
        String textures = Base64.encodeToString(("{\"textures\":{\"SKIN\":{\"url\":\"" + skinUrl + "\"}}}")
                .getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        api.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    // Waits for the latch for at most 3 seconds, whether or not it was released.
                    // With no return, it then falls through to the Steve case and answers with the
                    // same profile.
                    case "/profile/Slow":
                        try {
                            slow.await(3, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            throw new AssertionError(e);
                        }
                    case "/profile/Steve":
                        return new MockResponse().setBody("{\"id\":\"5ab1e\",\"name\":\"Steve\"}");
                    case "/session/5ab1e":
                        return new MockResponse().setBody("{\"id\":\"5ab1e\",\"properties\":[{\"name\":\"textures\",\"value\":\"" + textures + "\"}]}");
                    case "/texture/0a1b2c3d4e":
                        return new MockResponse().setBody(new Buffer().write(PNG));
                    // Any other path, such as the profile of an unknown name, gets a 204 with no
                    // body.
                    default:
                        return new MockResponse().setResponseCode(204);
                }
            }
        });
        // These fields are static and hold the server URL from the previous test, so they are
        // reset for each new server.
        SkinUtils.profileApi = api.url("/profile/").toString();
        SkinUtils.sessionApi = api.url("/session/").toString();
    }

    @After
    public void tearDown() throws Exception {
        api.shutdown();
    }

    private SkinGetActivity open(String username) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), SkinGetActivity.class).putExtra("username", username);
        return Robolectric.buildActivity(SkinGetActivity.class, intent).setup().get();
    }

    @Test
    public void lookupPreviewsCopiesAndDownloads() throws Exception {
        SkinGetActivity a = open("Steve");
        a.findViewById(R.id.get).performClick();
        // Polls until the WebView has been given a URL; the status and the URL are checked only
        // after that.
        assertTrue(await(() -> shadowOf((WebView) a.findViewById(R.id.skinview)).getLastLoadedUrl() != null));
        assertEquals("获取成功", ((TextView) a.findViewById(R.id.now)).getText().toString());
        // The loaded page is the local skinview index.html, with the encoded skin url as its skin
        // parameter.
        assertEquals("file://" + PathUtils.getExternalAppFilesPath() + "/skinview/index.html?skin=" + Uri.encode(skinUrl),
                shadowOf((WebView) a.findViewById(R.id.skinview)).getLastLoadedUrl());

        a.findViewById(R.id.geturl).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the dialog must put the skin url on the clipboard.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(skinUrl, clipboard.getText().toString());

        a.findViewById(R.id.download).performClick();
        File png = new File(Environment.getExternalStorageDirectory(), "DCIM/skin/Stevea1b2.png");
        // Polls until the saved file has the full body length, then expects a toast that names its
        // path.
        assertTrue(await(() -> png.length() == PNG.length));
        assertEquals("已保存至：" + png.getPath(), toast());
    }

    @Test
    public void emptyNameDoesNothingAndNonPremiumNameIsReported() throws Exception {
        // A null extra leaves the name empty; a click then sends no request and loads nothing.
        SkinGetActivity a = open(null);
        a.findViewById(R.id.get).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, api.getRequestCount());
        assertNull(shadowOf((WebView) a.findViewById(R.id.skinview)).getLastLoadedUrl());

        ((EditText) a.findViewById(R.id.id)).setText("Nobody");
        // "Nobody" falls through to the 204 default, and both the toast and the status must show
        // 非正版用户.
        a.findViewById(R.id.get).performClick();
        assertTrue(await(() -> "非正版用户".equals(toast())));
        assertEquals("非正版用户", ((TextView) a.findViewById(R.id.now)).getText().toString());
        assertNull(shadowOf((WebView) a.findViewById(R.id.skinview)).getLastLoadedUrl());
    }

    @Test
    public void secondLookupWithin30SecondsIsRefused() throws Exception {
        SkinGetActivity a = open("Steve");
        a.findViewById(R.id.get).performClick();
        ShadowLooper.idleMainLooper();
        // About 100 ms after the first click, the refusal toast must name a wait of 20 to 29
        // seconds, which is what the 2\d pattern accepts.
        Thread.sleep(100);
        a.findViewById(R.id.get).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(toast(), toast().matches("服务器繁忙，2\\d秒后再试"));
        // The two requests are the first lookup's profile and session calls.
        assertTrue(await(() -> api.getRequestCount() == 2));
    }

    @Test
    public void slowLookupLeavesScreenFreeAndStatusWaitsForIt() throws Exception {
        SkinGetActivity a = open("Slow");
        a.findViewById(R.id.get).performClick();
        ShadowLooper.idleMainLooper();
        TextView now = a.findViewById(R.id.now);
        // While the Slow reply is held, the main looper still idles and the status already reads
        // 获取中.
        assertEquals("获取中", now.getText().toString());
        // Releasing the latch lets the profile reply go out, after which the status must change to
        // 获取成功.
        slow.countDown();
        assertTrue(await(() -> "获取成功".equals(now.getText().toString())));
    }
}
