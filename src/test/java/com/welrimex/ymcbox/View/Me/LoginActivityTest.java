/*
 * Drives LoginActivity under Robolectric against a local MockWebServer whose URL becomes the app's
 * base URL. Each test queues the server's replies in the order the activity will ask for them,
 * acts on the form, and then checks the recorded requests and the state left in MyApplication. The
 * helpers fill the two fields, drag the captcha slider and poll the main looper until a condition
 * or a given toast text holds. The tests cover a successful sign-in with remembered credentials, a
 * rejected sign-in, input refused before any request, and a login page without a form hash.
 */
package com.welrimex.ymcbox.View.Me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.core.app.ApplicationProvider;

import com.luozm.captcha.Captcha;
import com.welrimex.ymcbox.Bean.UserBeanData;
import com.welrimex.ymcbox.MyApplication;
import com.welrimex.ymcbox.R;

import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server and its own queue
     * of replies.
     */
    MockWebServer server = new MockWebServer();
    MyApplication app;
    LoginActivity login;

    @Before
    public void setUp() throws Exception {
        // The server has to be started before url() can report its port.
        server.start();
        app = ApplicationProvider.getApplicationContext();
        // The base URL is set before the activity is built, so every request the activity sends
        // reaches this server.
        app.setBaseurl(server.url("/").toString());
        // setup() takes the activity through create, start and resume, so the views are ready to
        // be found and clicked.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Drags the captcha slider to the end and lets go. */
    public static void passCaptcha(Activity activity) {
        // The slider is taken to be the Captcha's first child; the cast throws if that child is
        // not a SeekBar.
        SeekBar bar = (SeekBar) ((Captcha) activity.findViewById(R.id.captCha)).getChildAt(0);
        // The activity's own listener is called directly: start, jump to max, stop, in the same
        // order a real drag reports.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(bar.getMax());
        drag.onStopTrackingTouch(bar);
    }

    /**
     * Tries up to 100 times with 50 ms sleeps, about 5 seconds, and idles the main looper each
     * round so callbacks posted from network threads run; the final assert fails the test if the
     * condition never held.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    public static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(toastText()));
    }

    /** blankj ToastUtils puts its own view with the text into the toast. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        // Returns null when no toast was shown; when the toast has no custom view or that view has
        // no message TextView, falls back to the shadow's plain toast text.
        TextView text = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    void type(String username, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
    }

    @Test
    public void loginSignsInTheUserAndRemembersCredentials() throws Exception {
        // The login page: it sets the saltkey cookie and carries the form hash fh01 and the login
        // hash LH9 that the activity must send back in its post.
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "wMZR_2132_saltkey=SK; path=/")
                .setBody("<form><input name=\"formhash\" value=\"fh01\" /><a href=\"member.php?loginhash=LH9\">"));
        // The reply to the post; the asserts below expect the user id 42 to be read from
        // discuz_uid in this script block.
        server.enqueue(new MockResponse().setBody("欢迎您回来 steve <script>var STYLEID = '1', discuz_uid = '42', DYNAMICURL = 0;</script>"));
        type("steve", "pw");
        passCaptcha(login);
        login.findViewById(R.id.login).performClick();
        // Sign-in finishes asynchronously, so the test waits for the user bean before reading it.
        waitFor(() -> app.getUserBeanData() != null);

        UserBeanData user = app.getUserBeanData();
        assertEquals("42", user.getId());
        assertEquals("steve", user.getUsername());
        assertFalse(user.getBanned());
        assertEquals("fh01", app.getFormhash());
        assertTrue(login.isFinishing());
        // takeRequest hands requests back in the order they arrived, so the first one is the GET
        // for the login page.
        assertEquals("/member.php?mod=logging&action=login", server.takeRequest().getPath());
        RecordedRequest post = server.takeRequest();
        assertTrue(post.getPath().contains("loginsubmit=yes&loginhash=LH9"));
        String form = post.getBody().readUtf8();
        // The form must start with the form hash and carry username and password as middle fields;
        // the body is the message shown if this fails.
        assertTrue(form, form.startsWith("formhash=fh01&") && form.contains("&username=steve&password=pw&"));
        // The cookie set by the first reply has to come back on the post, so the HTTP client must
        // keep cookies between the two calls.
        assertTrue(post.getHeader("Cookie").contains("saltkey=SK"));

        // A second, fresh activity finds the fields already filled, which shows that the
        // credentials were stored after the success.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("steve", ((EditText) again.findViewById(R.id.username)).getText().toString());
        assertEquals("pw", ((EditText) again.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void rejectedLoginLeavesUserSignedOut() throws Exception {
        // This page has no cookie, and the login hash is plain text rather than a link; the
        // activity still posts, so it finds the hash either way.
        server.enqueue(new MockResponse().setBody("<input name=\"formhash\" value=\"fh01\" />loginhash=LH9\""));
        server.enqueue(new MockResponse().setBody("登录失败，您还可以尝试 4 次"));
        type("steve", "bad");
        passCaptcha(login);
        login.findViewById(R.id.login).performClick();
        waitForToast("登录失败2");
        // After the failure toast no user bean is set and the login flag stays false.
        assertNull(app.getUserBeanData());
        assertFalse(app.isLogin);
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyFieldOrUnpassedCaptchaSendsNothing() throws Exception {
        // A password left empty is refused even though the captcha was passed.
        type("steve", "");
        passCaptcha(login);
        login.findViewById(R.id.login).performClick();
        waitForToast("不能为空");

        // No captcha drag before this click; the test expects a different toast here, so the
        // earlier pass must not count for this second attempt.
        type("steve", "pw");
        login.findViewById(R.id.login).performClick();
        waitForToast("密码错误");
        // Neither click reached the server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void loginPageWithoutFormhashFailsWithoutPosting() throws Exception {
        // A page with no form hash in it.
        server.enqueue(new MockResponse().setBody("<html>系统繁忙</html>"));
        type("steve", "pw");
        passCaptcha(login);
        login.findViewById(R.id.login).performClick();
        waitForToast("登录失败");
        // Only the GET for the page was made; no login post followed.
        assertEquals(1, server.getRequestCount());
    }
}
