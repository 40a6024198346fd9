/*
 * Exercises RegisterActivity under Robolectric against a database reached through CloudTestKit,
 * whose class rule wraps the whole class and whose query helper runs SQL with optional bound
 * parameters. Each test first deletes the rows this class can create, fills the six form fields,
 * slides the captcha and taps submit. It then checks the toast, the count of matching rows and
 * whether the activity closed.
 */
package com.welrimex.ymcbox.View.Me;

import static com.welrimex.ymcbox.CloudTestKit.await;
import static com.welrimex.ymcbox.CloudTestKit.query;
import static com.welrimex.ymcbox.CloudTestKit.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.SeekBar;

import com.luozm.captcha.Captcha;
import com.welrimex.ymcbox.R;

import com.welrimex.ymcbox.CloudTestKit;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * Matches every row these tests can leave behind: names starting with regtest and rows with an
     * empty name. setUp deletes with it and the asserts count with it.
     */
    private static final String MINE = " FROM user WHERE username LIKE 'regtest%' OR username=''";
    @ClassRule
    public static final ExternalResource cloud = CloudTestKit.cloud();
    private RegisterActivity activity;

    @Before
    public void setUp() throws Exception {
        // Cleaning before each test rather than after also removes rows left by a run that stopped
        // halfway.
        query("DELETE" + MINE);
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    /**
     * Email, QQ and Xbox fields always get the same values, so only the name and the two passwords
     * vary between tests.
     */
    private void fill(String username, String password, String password1) {
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((EditText) activity.findViewById(R.id.password1)).setText(password1);
        ((EditText) activity.findViewById(R.id.email)).setText("steve@example.org");
        ((EditText) activity.findViewById(R.id.qq)).setText("10001");
        ((EditText) activity.findViewById(R.id.xbox)).setText("Steve X");
    }

    /** Slides the captcha to the end and lets go. */
    private void passCaptcha() {
        SeekBar slider = (SeekBar) ((Captcha) activity.findViewById(R.id.captCha)).getChildAt(0);
        SeekBar.OnSeekBarChangeListener touch = shadowOf(slider).getOnSeekBarChangeListener();
        touch.onStartTrackingTouch(slider);
        slider.setProgress(slider.getMax());
        touch.onStopTrackingTouch(slider);
    }

    @Test
    public void registrationInsertsUser() throws Exception {
        // The quote in the password checks that it is stored unchanged; the query compares it
        // through a bound parameter, so the quote never appears in the SQL text.
        fill("regtest_steve", "pa'ss", "pa'ss");
        passCaptcha();
        activity.findViewById(R.id.submit).performClick();
        assertTrue(await(() -> "注册成功".equals(toast())));
        // Exactly one row must hold every submitted field, with the nickname set to the username.
        assertEquals(1, query("SELECT COUNT(*) FROM user WHERE username='regtest_steve' AND nickname='regtest_steve'"
                + " AND qq='10001' AND useremail='steve@example.org' AND xboxid='Steve X' AND password=password(?)", "pa'ss"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void takenUsernameIsAnswered() throws Exception {
        // A row with this name exists before the form is sent.
        query("INSERT INTO user (username) VALUES ('regtest_taken')");
        fill("regtest_taken", "secret", "secret");
        passCaptcha();
        activity.findViewById(R.id.submit).performClick();
        assertTrue(await(() -> "用户名已存在".equals(toast())));
        // Still one matching row, the one inserted above, so nothing new was written.
        assertEquals(1, query("SELECT COUNT(*)" + MINE));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unpassedCaptchaEmptyOrPartFormOrDifferentPasswordsInsertNothing() throws Exception {
        // First submit: the form is full but the captcha was never dragged.
        fill("regtest_alex", "secret", "secret");
        activity.findViewById(R.id.submit).performClick();
        // Second submit: name and passwords emptied and email and QQ cleared, while the Xbox field
        // keeps its value from fill.
        fill("", "", "");
        ((EditText) activity.findViewById(R.id.email)).setText("");
        ((EditText) activity.findViewById(R.id.qq)).setText("");
        passCaptcha();
        activity.findViewById(R.id.submit).performClick();
        ((EditText) activity.findViewById(R.id.username)).setText("regtest_alex");
        activity.findViewById(R.id.submit).performClick();
        // Fourth submit: the two passwords differ only in the case of one letter.
        fill("regtest_alex", "secret", "secreT");
        activity.findViewById(R.id.submit).performClick();
        // Runs the posted tasks so the last toast is shown; only that toast is checked.
        ShadowLooper.idleMainLooper();
        assertEquals("两次密码不一致", toast());
        // Gives any background insert time to land before counting; zero rows means none of the
        // four submits wrote anything.
        Thread.sleep(300);
        assertEquals(0, query("SELECT COUNT(*)" + MINE));
    }
}
