/*
 * Tests the server info screen. A MockWebServer answers its status lookups, and CloudTestKit's
 * query runs the SQL that clears and counts rows in myservers. Each test opens the screen with ip
 * and port extras, queues one JSON reply, and presses submit. It then waits with await for the
 * fields to fill before reading their text and colours. The star tests also check star.txt in the
 * app's files folder, which must change together with the database row.
 */
package com.welrimex.ymcbox;

import static com.welrimex.ymcbox.CloudTestKit.await;
import static com.welrimex.ymcbox.CloudTestKit.query;
import static com.welrimex.ymcbox.CloudTestKit.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.welrimex.ymcbox.Bean.UserBeanData;
import com.welrimex.ymcbox.View.Me.LoginActivity;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ServerInfoActivityTest {
    /**
     * Class rule, so the cloud resource is set up once for all tests here rather than once per
     * test.
     */
    @ClassRule
    public static final ExternalResource cloud = CloudTestKit.cloud();
    /**
     * JUnit makes a new instance for each test, so each test starts and shuts down its own server.
     */
    private final MockWebServer motd = new MockWebServer();
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        motd.start();
        app = ApplicationProvider.getApplicationContext();
        // The URL ends in "host=" and the screen appends host and port. For mc.example and 19132
        // the request path becomes "/api?host=mc.example:19132", as the first test asserts.
        app.setMotdApiUrl(motd.url("/api?host=").toString());
        // The replies' version field is judged against this value: 1.20.10 is expected green and
        // 1.19.2 red.
        app.setMcVersion("1.20.1");
        // Removes stars left by earlier tests for user sia-7, so every count starts at zero.
        query("DELETE FROM myservers WHERE user_id='sia-7'");
    }

    @After
    public void tearDown() throws Exception {
        motd.shutdown();
    }

    private ServerInfoActivity open(String ip, String port) {
        Intent intent = new Intent(app, ServerInfoActivity.class).putExtra("ip", ip).putExtra("port", port);
        return Robolectric.buildActivity(ServerInfoActivity.class, intent).setup().get();
    }

    private ServerInfoActivity lookup(String ip, String port, String json) {
        ServerInfoActivity activity = open(ip, port);
        // The reply is queued before the click, so the request that the click sends receives this
        // body.
        motd.enqueue(new MockResponse().setBody(json));
        activity.findViewById(R.id.submit).performClick();
        return activity;
    }

    private static String text(ServerInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int color(ServerInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void lookupShowsMotdAndFullServer() throws Exception {
        ServerInfoActivity a = lookup("mc.example", "19132", "{\"status\":\"online\",\"agreement\":594,\"delay\":12,"
                + "\"gamemode\":\"Survival\",\"level_name\":\"Bedrock level\",\"motd\":\"Hello\",\"online\":10,\"max\":10,\"version\":\"1.20.10\"}");
        // The test polls until the remind text is non-empty and takes that as the point where the
        // whole reply has been shown.
        assertTrue(await(() -> !text(a, R.id.ping_remind).isEmpty()));
        assertEquals("/api?host=mc.example:19132", motd.takeRequest().getPath());
        assertEquals("online", text(a, R.id.ping_status));
        assertEquals(Color.GREEN, color(a, R.id.ping_status));
        assertEquals("12ms", text(a, R.id.ping_delay));
        assertEquals("594", text(a, R.id.ping_agreement));
        assertEquals("Survival", text(a, R.id.ping_gamemode));
        assertEquals("Bedrock level", text(a, R.id.ping_level_name));
        assertEquals("Hello", text(a, R.id.ping_motd));
        // With online equal to max, the player field reads 10/10 in red and the remind text is
        // 人数已满.
        assertEquals("10/10", text(a, R.id.ping_player));
        assertEquals(Color.RED, color(a, R.id.ping_player));
        assertEquals(Color.GREEN, color(a, R.id.ping_version));
        assertEquals("人数已满", text(a, R.id.ping_remind));
    }

    @Test
    public void offlineAndVersionMismatchShowRed() throws Exception {
        ServerInfoActivity a = lookup("mc.example", "19132", "{\"status\":\"offline\",\"agreement\":0,\"delay\":0,"
                + "\"gamemode\":\"\",\"level_name\":\"\",\"motd\":\"\",\"online\":3,\"max\":3,\"version\":\"1.19.2\"}");
        assertTrue(await(() -> !text(a, R.id.ping_remind).isEmpty()));
        // Status offline is shown in red, and version 1.19.2 against 1.20.1 is red as well.
        assertEquals(Color.RED, color(a, R.id.ping_status));
        assertEquals(Color.RED, color(a, R.id.ping_version));
        assertEquals(" - 版本不匹配 - ", text(a, R.id.ping_remind));
        assertEquals(Color.RED, color(a, R.id.ping_remind));
    }

    @Test
    public void joinWithoutGameAndStarWithoutUserOnlyHint() throws Exception {
        // No user is signed in, and the test expects join to find no Minecraft installed.
        app.setUserBeanData(null);
        ServerInfoActivity a = open("mc.example", "19132");
        a.findViewById(R.id.join).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(toast().startsWith("请先安装Minecraft"));
        // Join only shows the toast; no activity is started.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.star).performClick();
        // Starring without a user opens LoginActivity and writes no row for sia-7.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, query("SELECT COUNT(*) FROM myservers WHERE user_id='sia-7'"));
    }

    @Test
    public void starIsStoredAndRememberedThenUnstarred() throws Exception {
        // The id is set both on the user bean and as the app's user id, and both are set to the id
        // that setUp clears.
        UserBeanData user = new UserBeanData();
        user.setId("sia-7");
        app.setUserBeanData(user);
        app.setUserid("sia-7");
        File starFile = new File(app.getFilesDir(), "star.txt");
        // Deleted first so that a line left by an earlier run cannot satisfy the check.
        starFile.delete();
        String empty = "{\"status\":\"online\",\"agreement\":1,\"delay\":1,\"gamemode\":\"\",\"level_name\":\"\",\"motd\":\"\",\"online\":1,\"max\":5,\"version\":\"\"}";

        ServerInfoActivity a = lookup("play.example", "19133", empty);
        Button star = a.findViewById(R.id.star);
        star.performClick();
        // Polls until the button reads 已收藏, then expects one matching row and the line
        // "play.example:19133" in star.txt.
        assertTrue(await(() -> star.getText().toString().equals("已收藏")));
        assertEquals(1, query("SELECT COUNT(*) FROM myservers WHERE user_id='sia-7' AND ip='play.example' AND port='19133'"));
        assertTrue(Files.readAllLines(starFile.toPath()).contains("play.example:19133"));

        // A second screen for the same server must show it as starred right away. Clicking again
        // must remove both the row and the line.
        ServerInfoActivity b = lookup("play.example", "19133", empty);
        Button star2 = b.findViewById(R.id.star);
        assertEquals("已收藏", star2.getText().toString());
        star2.performClick();
        assertTrue(await(() -> star2.getText().toString().equals("收藏")));
        assertEquals(0, query("SELECT COUNT(*) FROM myservers WHERE user_id='sia-7'"));
        assertFalse(Files.readAllLines(starFile.toPath()).contains("play.example:19133"));
    }
}
