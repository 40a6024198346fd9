/*
 * Robolectric tests for MainActivity: tabs, the toolbar help button, the options menu, the notice
 * dialog, downloads of the command book and update info, the build check, auto-backup pruning and
 * the back-key exit dialog. setUp points every MyApplication URL at one MockWebServer. Its
 * dispatcher answers from the replies map by exact path and returns 404 for anything else, so a
 * test sets behaviour by filling replies before calling main. main builds the activity and idles
 * the looper, optionally passing a data extra. started reads the intent the activity launched, and
 * waitFor polls for background work.
 */
package com.welrimex.ymcbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.welrimex.ymcbox.Bean.ToolWebsitesBean;
import com.welrimex.ymcbox.View.Discover.DiscoverFragment;
import com.welrimex.ymcbox.View.Main.MainFragment;
import com.welrimex.ymcbox.View.WebActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MyApplication app;
    private final MockWebServer server = new MockWebServer();
    /**
     * Maps a request path to its reply body. Tests add entries before launching the activity.
     */
    private final Map<String, String> replies = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // /nav reports enable false by default, yet tabsHelpAndRawNavCopy still finds an enabled
        // site list in raw nav.json, so this reply does not replace that file.
        replies.put("/nav", "{\"enable\":false}");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = replies.get(request.getPath());
                // Paths with no reply get a 404, so screens whose data is not set up see a failed
                // request instead of waiting.
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        app.setApiUrl(server.url("/").toString());
        app.setNavUrl(server.url("/nav").toString());
        app.setBaseurl(server.url("/club/").toString());
        app.setSearchUrl(server.url("/search").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private MainActivity main(String data) {
        Intent intent = new Intent(app, MainActivity.class);
        if (data != null) {
            // The extra is the given text followed by the nav URL wrapped in NAVURL markers. The
            // notice tests put their notice id and button text in the given part.
            intent.putExtra("data", data + "+NAVURL【" + server.url("/nav") + "】NAVURL+");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // One idle lets work posted during creation run before the test inspects the screen.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Removes the next started intent and reduces it to a string. That is the URL extra for
     * WebActivity, the short class name for other explicit intents, or the action plus data for
     * implicit ones. For example, the about item gives .AboutmeActivity.
     */
    private static String started(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        if (WebActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
            return next.getStringExtra("URL");
        }
        return next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction() + " " + next.getDataString();
    }

    private static View navButton(MainActivity main) {
        ArrayList<View> found = new ArrayList<>();
        // The toolbar's navigation button is found by its content description, which equals the
        // help string.
        main.findViewById(R.id.toolbar).findViewsWithText(found, main.getString(R.string.help), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 s. It returns quietly on timeout, so callers assert
        // afterwards, and the final idle runs whatever the last round let arrive.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tabsHelpAndRawNavCopy() throws Exception {
        MainActivity main = main(null);
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        nav.setSelectedItemId(R.id.action_discover);
        ShadowLooper.idleMainLooper();
        // fragments[2] is the discover tab and fragments[0] is home. Selecting a tab shows its
        // fragment, hides the other and sets the toolbar title to the tab's title.
        assertTrue(main.fragments[2].isVisible());
        assertFalse(main.fragments[0].isVisible());
        assertEquals(nav.getMenu().findItem(R.id.action_discover).getTitle(), toolbar.getTitle());
        nav.setSelectedItemId(R.id.action_home);
        ShadowLooper.idleMainLooper();
        assertTrue(main.fragments[0].isVisible());
        assertFalse(main.fragments[2].isVisible());
        navButton(main).performClick();
        // On the home tab, the help button opens WebActivity on the base URL plus p/mchelp.
        assertEquals(server.url("/club/p/mchelp").toString(), started(main));
        String raw = FileUtils.readFileToString(new File(main.getExternalFilesDir("raw"), "nav.json"), StandardCharsets.UTF_8);
        ToolWebsitesBean bean = new Gson().fromJson(raw, ToolWebsitesBean.class);
        assertTrue(bean.getEnable() && bean.getWebsite().length > 0);
    }

    @Test
    public void optionsMenuItems() {
        MainActivity main = main(null);
        shadowOf(main).clickMenuItem(R.id.about);
        assertEquals(".AboutmeActivity", started(main));
        shadowOf(main).clickMenuItem(R.id.wiki);
        assertEquals("https://wiki.biligame.com/mc/Minecraft_Wiki", started(main));
        shadowOf(main).clickMenuItem(R.id.setting);
        assertEquals(".SettingsActivity", started(main));
        shadowOf(main).clickMenuItem(R.id.group);
        assertTrue(started(main).startsWith(Intent.ACTION_VIEW + " https://jq.qq.com/"));
        shadowOf(main).clickMenuItem(R.id.search);
        assertEquals(server.url("/search").toString(), started(main));
        shadowOf(main).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals("https://bedrock.app.example", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        MainFragment home = (MainFragment) main.fragments[0];
        // Refresh replaces the home fragment tagged main with a new, visible instance.
        shadowOf(main).clickMenuItem(R.id.refresh);
        ShadowLooper.idleMainLooper();
        assertNotSame(home, main.getSupportFragmentManager().findFragmentByTag("main"));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main").isVisible());
        shadowOf(main).clickMenuItem(R.id.logout);
        assertTrue(main.isFinishing());
    }

    @Test
    public void discoverDrawerClosesOnRefreshedTab() {
        MainActivity main = main(null);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.action_discover);
        // After a refresh on the discover tab, the help button toggles the discover web drawer
        // through JavaScript: open first, then close.
        shadowOf(main).clickMenuItem(R.id.refresh);
        ShadowLooper.idleMainLooper();
        WebView web = ((DiscoverFragment) main.fragments[2]).tagsView.getWebCreator().getWebView();
        navButton(main).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("drawerOpen()", shadowOf(web).getLastEvaluatedJavascript());
        navButton(main).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("drawerClose()", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void noticeShownUntilAcknowledged() throws Exception {
        // A lock file that lacks the notice id does not suppress the notice. Acknowledging writes
        // the id n7 into it.
        File lock = new File(app.getExternalFilesDir("look"), "notice.lock");
        lock.createNewFile();
        MainActivity main = main("-【n7】-@【知道了】@");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("公告", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("n7", FileUtils.readFileToString(lock, StandardCharsets.UTF_8));
        // A second launch with the same id must show no new dialog, so the shown count stays the
        // same.
        int shown = ShadowDialog.getShownDialogs().size();
        main("-【n7】-@【知道了】@");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void noticeShownOnFirstLaunchWithoutLock() {
        new File(app.getExternalFilesDir("look"), "notice.lock").delete();
        main("-【n7】-@【知道了】@");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void downloadsCommandBookAndOffersNewerVersion() throws Exception {
        String book = "{\"enable\":true,\"commands\":[{\"command\":\"/gamemode\",\"description\":\"模式\",\"enable\":true,\"id\":1}]}";
        // The command book is saved byte for byte to command.ymcbook. An update.json
        // newversioncode of 15 brings an offer titled with its version name, while 14 in the next
        // test does not.
        replies.put("/commandbook.php", book);
        replies.put("/update.json", "{\"newversioncode\":15,\"newversionname\":\"2.5.0\",\"updatacontent\":\"x\",\"downloadurl\":\"https://dl.example/a.apk\"}");
        MainActivity main = main(null);
        File file = new File(main.getFilesDir(), "command.ymcbook");
        // Waits for both the dialog and a non-empty file, since both come from background
        // requests.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && file.length() > 0);
        assertEquals(book, FileUtils.readFileToString(file, StandardCharsets.UTF_8));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("2.5.0"));
    }

    @Test
    public void sameVersionOffersNoUpdate() throws Exception {
        replies.put("/update.json", "{\"newversioncode\":14,\"newversionname\":\"2.4.0\"}");
        main(null);
        // No dialog is expected, so there is nothing to wait for. The test waits for three
        // requests to reach the server, then sleeps and idles so a late dialog would still appear
        // before the null check.
        waitFor(() -> server.getRequestCount() >= 3);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pgyerNewerBuildOffersItSameBuildDoesNot() throws Exception {
        // The system property sends the build check to the mock server. It is cleared in finally
        // so other tests keep the default.
        System.setProperty("pgyer.checkUrl", server.url("/pgyer").toString());
        try {
            replies.put("/pgyer", "{\"buildVersion\":\"2.5.0\",\"buildUpdateDescription\":\"修复\",\"buildNumber\":15}");
            main(null);
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("有新版本2.5.0", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
            assertEquals("修复", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // reset forgets recorded dialogs, so the null check below only sees the second launch.
            ShadowDialog.reset();
            replies.put("/pgyer", "{\"buildVersion\":\"2.4.0\",\"buildNumber\":14}");
            int asked = server.getRequestCount();
            main(null);
            // Waiting for four more requests makes sure the build check was answered before
            // checking that buildNumber 14 brings no dialog.
            waitFor(() -> server.getRequestCount() >= asked + 4);
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            System.clearProperty("pgyer.checkUrl");
        }
    }

    private File[] autoBackups(int n) throws Exception {
        // Writes n zip files and stamps them one minute apart in listing order, so listed[0] is
        // newest and listed[n-1] oldest. For n = 16, listed[15] is 15 minutes old.
        File dir = new File(Environment.getExternalStorageDirectory(), "backups/ymcbox/auto");
        dir.mkdirs();
        for (int i = 0; i < n; i++) {
            FileUtils.writeStringToFile(new File(dir, "b" + i + ".zip"), "z", StandardCharsets.UTF_8);
        }
        File[] listed = dir.listFiles();
        long now = System.currentTimeMillis();
        for (int i = 0; i < listed.length; i++) {
            listed[i].setLastModified(now - i * 60_000L);
        }
        return listed;
    }

    @Test
    public void pruningDeletesTheFiveOldestAutoBackups() throws Exception {
        File[] listed = autoBackups(16);
        main(null);
        List<File> gone = new ArrayList<>();
        for (File f : listed) {
            if (!f.exists()) {
                gone.add(f);
            }
        }
        // With 16 backups, the five oldest, listed[11] to listed[15], are deleted and the eleven
        // newest remain.
        assertEquals(Arrays.asList(listed).subList(11, 16), gone);
    }

    @Test
    public void pruningOffOrFewBackupsKeepsAll() throws Exception {
        File[] listed = autoBackups(15);
        main(null);
        // Fifteen backups are all kept.
        assertEquals(15, listed[0].getParentFile().list().length);
        // Rewrites b0 to b14 and adds b15 and b16, giving 17 files. With the autoBackup preference
        // off, none are deleted.
        autoBackups(17);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autoBackup", false).commit();
        main(null);
        assertEquals(17, listed[0].getParentFile().list().length);
    }

    @Test
    public void backKeyAsksBeforeExit() {
        MainActivity main = main(null);
        // onKeyDown consumes back and opens a dialog. Its negative button keeps the activity, and
        // its positive button finishes it with a toast.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        assertEquals("爪巴", ShadowToast.getTextOfLatestToast());
    }
}
