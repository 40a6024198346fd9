/*
 * Robolectric tests for UploadResActivity, a form that posts a new forum thread for a resource.
 * setUp points the app's base URL at a MockWebServer and sets a formhash and a signed-in user.
 * open() fills every field, picks spinner position 1 and passes the captcha, so each test varies
 * one thing. Responses are queued before the submit click and requests are read afterwards, while
 * waitForToast waits until the expected message shows.
 */
package com.welrimex.ymcbox.bbs;

import static com.welrimex.ymcbox.View.Me.LoginActivityTest.passCaptcha;
import static com.welrimex.ymcbox.View.Me.LoginActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.welrimex.ymcbox.Bean.UserBeanData;
import com.welrimex.ymcbox.MyApplication;
import com.welrimex.ymcbox.R;
import com.welrimex.ymcbox.View.Me.LoginActivity;

import java.net.URLDecoder;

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

@RunWith(RobolectricTestRunner.class)
public class UploadResActivityTest {
    MockWebServer server = new MockWebServer();
    MyApplication app;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = ApplicationProvider.getApplicationContext();
        // Every request the activity makes goes to this local server, so getRequestCount counts
        // all of them.
        app.setBaseurl(server.url("/").toString());
        // Sent back as the first field of the posted form.
        app.setFormhash("fh01");
        UserBeanData user = new UserBeanData();
        user.setId("42");
        user.setUsername("steve");
        app.setUserBeanData(user);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The description is the only field a test changes; passing "" triggers the empty-field check.
     */
    UploadResActivity open(String description) {
        UploadResActivity activity = Robolectric.buildActivity(UploadResActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.title)).setText("Shaders");
        ((TextView) activity.findViewById(R.id.url)).setText("https://dl.example/s.mcpack");
        ((TextView) activity.findViewById(R.id.icon)).setText("https://img.example/i.png");
        ((TextView) activity.findViewById(R.id.img)).setText("https://img.example/p.png");
        ((TextView) activity.findViewById(R.id.description)).setText(description);
        ((Spinner) activity.findViewById(R.id.types)).setSelection(1);
        // Lets the spinner selection and other posted UI work settle before the captcha step.
        ShadowLooper.idleMainLooper();
        passCaptcha(activity);
        return activity;
    }

    @Test
    public void submitPostsTheThreadAndReportsSuccess() throws Exception {
        // The post is answered with a redirect to the new thread, which is followed to the second
        // response; this path must end in the success toast.
        server.enqueue(new MockResponse().setResponseCode(302).addHeader("Location", "/forum.php?mod=viewthread&tid=99"));
        server.enqueue(new MockResponse().setBody("<h1>Shaders</h1>"));
        open("nice pack").findViewById(R.id.submit).performClick();
        waitForToast("发布成功");

        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        // fid=1 corresponds to spinner position 1, chosen in open(), which also sets the "[材质]"
        // subject prefix.
        assertEquals("/forum.php?mod=post&action=newthread&fid=1&topicsubmit=yes", post.getPath());
        String form = URLDecoder.decode(post.getBody().readUtf8(), "UTF-8");
        // Decoded form: formhash, forum id, the subject as prefix plus title, and the message as
        // description followed by a separator line.
        assertEquals("formhash=fh01&fid=1&subject=[材质]Shaders&message=nice pack\n______\n", form);
    }

    @Test
    public void refusedThreadReportsFailure() throws Exception {
        // A page carrying a messagetext error block, here a refused request, must end in the
        // failure toast.
        server.enqueue(new MockResponse().setBody("<div id=\"messagetext\">抱歉，您的请求来路不正确</div>"));
        open("nice pack").findViewById(R.id.submit).performClick();
        waitForToast("发布失败");
    }

    @Test
    public void emptyFieldOrNoCaptchaSendsNothing() throws Exception {
        UploadResActivity activity = open("");
        activity.findViewById(R.id.submit).performClick();
        waitForToast("不能留空");
        ((TextView) activity.findViewById(R.id.description)).setText("nice pack");
        // With the description filled, the second click gets the captcha-or-category message
        // instead. Neither click may send a request.
        activity.findViewById(R.id.submit).performClick();
        waitForToast("验证码错误或未选择分类");
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void signedOutUserIsSentToLogin() {
        // With no signed-in user, creating the activity starts LoginActivity at once.
        app.setUserBeanData(null);
        UploadResActivity activity = Robolectric.buildActivity(UploadResActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
