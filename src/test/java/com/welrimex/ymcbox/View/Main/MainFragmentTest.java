/*
 * Tests the home screen of MainActivity: its buttons, the resource manager path warning, the UUID
 * dialog, migration of worlds to the newer game folder, and the online tools list. A MockWebServer
 * answers /nav with a reply chosen by each test, and open() builds MainActivity and takes its
 * fragment tagged "main". Work that finishes on background threads, such as the tools list and the
 * migration, is awaited with a polling helper that idles the main looper between checks.
 */
package com.welrimex.ymcbox.View.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.welrimex.ymcbox.Bean.ToolWebsitesBean;
import com.welrimex.ymcbox.MainActivity;
import com.welrimex.ymcbox.MyApplication;
import com.welrimex.ymcbox.R;
import com.welrimex.ymcbox.StartActivityTest;
import com.welrimex.ymcbox.View.WebActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    /**
     * Two types and three sites; "Alpha two" belongs to the second type, so a search for "alpha"
     * narrowed to it leaves exactly one hit.
     */
    private static final String NAV = "{\"enable\":true,\"type\":[{\"title\":\"A类\"},{\"title\":\"B类\"}],\"website\":["
            + "{\"title\":\"Alpha one\",\"description\":\"d\",\"icon\":\"i.png\",\"type\":\"A类\",\"url\":\"https://one.example/\"},"
            + "{\"title\":\"Beta\",\"description\":\"d\",\"icon\":\"i.png\",\"type\":\"B类\",\"url\":\"https://beta.example/\"},"
            + "{\"title\":\"Alpha two\",\"description\":\"d\",\"icon\":\"i.png\",\"type\":\"B类\",\"url\":\"https://two.example/\"}]}";
    private MyApplication app;
    private final MockWebServer server = new MockWebServer();
    private MainActivity main;
    private MainFragment home;
    /**
     * Body returned for /nav; open() sets it before the activity makes its first request.
     */
    private String navReply;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only /nav is served; every other path, including those under the API base, gets
                // a 404.
                return request.getPath().equals("/nav") ? new MockResponse().setBody(navReply) : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        app.setNavUrl(server.url("/nav").toString());
        app.setApiUrl(server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void open(String navReply) {
        this.navReply = navReply;
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        home = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("main");
    }

    /**
     * Tries up to 100 times, idling and sleeping 50 ms each time (about 5 s), and returns without
     * failing; callers assert afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /**
     * Returns the URL extra when WebActivity was opened, otherwise the short class name relative
     * to the package, e.g. ".ServerInfoActivity".
     */
    private String tap(int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(main).getNextStartedActivity();
        return WebActivity.class.getName().equals(next.getComponent().getClassName())
                ? next.getStringExtra("URL") : next.getComponent().getShortClassName();
    }

    private RecyclerView.Adapter<?> tools() throws InterruptedException {
        // The adapter is set only after the nav reply is parsed off the main thread.
        waitFor(() -> home.toolsList.getAdapter() != null);
        return home.toolsList.getAdapter();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        open("{\"enable\":false}");
        assertEquals("https://wiki.biligame.com/mc/Minecraft_Wiki", tap(R.id.wiki));
        assertEquals(".ServerInfoActivity", tap(R.id.serverinfo));
        assertEquals(".SkinGetActivity", tap(R.id.skinthief));
        assertEquals(".TemplatesActivity", tap(R.id.template));
        assertEquals(".FunctionActivity", tap(R.id.function));
        assertEquals(".View.CommandbookActivity", tap(R.id.command));
        // No game is installed under Robolectric, so starting it shows the not-installed snackbar.
        main.findViewById(R.id.start).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("未安装，请先下载", ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString());
        // Fullscreen toggles the window container between GONE and VISIBLE on successive clicks.
        main.findViewById(R.id.fullscreen).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.window).getVisibility());
        main.findViewById(R.id.fullscreen).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.window).getVisibility());
        main.findViewById(R.id.morelocal).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.l4).getVisibility());
    }

    @Test
    public void resManagerWarnsOnNewPathAndOpensOnOld() {
        open("{\"enable\":false}");
        // The "path" preference chooses between the new folder warning and opening ResActivity
        // directly.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("path", "new").commit();
        main.findViewById(R.id.resmanager).performClick();
        AlertDialog warn = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.buildversionwarn), ((TextView) warn.findViewById(android.R.id.message)).getText().toString());
        warn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(".SettingsActivity", shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("path", "old").commit();
        assertEquals(".ResActivity", tap(R.id.resmanager));
    }

    @Test
    public void uuidDialogCopiesTheShownUuid() {
        open("{\"enable\":false}");
        main.findViewById(R.id.uuid).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String uuid = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The dialog shows a lowercase 8-4-4-4-12 hex UUID; the positive button copies that exact
        // text.
        assertTrue(uuid.matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(uuid, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private String migrate() throws InterruptedException {
        // Toasts are reset so the wait below sees only this run's result; String.valueOf turns a
        // missing toast into "null" so startsWith cannot throw.
        ShadowToast.reset();
        main.findViewById(R.id.migrate).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> String.valueOf(StartActivityTest.toast()).startsWith("迁徙"));
        return StartActivityTest.toast();
    }

    @Test
    public void migrateToNewBacksUpAndCopies() throws Exception {
        File ext = Environment.getExternalStorageDirectory();
        // A world exists only in the old folder while the new folder already holds options.txt.
        FileUtils.writeStringToFile(new File(ext, "games/com.mojang/minecraftWorlds/w1/levelname.txt"), "w1", StandardCharsets.UTF_8);
        File nPath = new File(ext, "Android/data/com.mojang.minecraftpe/files/games/com.mojang");
        FileUtils.writeStringToFile(new File(nPath, "options.txt"), "o", StandardCharsets.UTF_8);
        open(NAV);
        // Without the backups/ymcbox/auto folder the migration fails and copies nothing.
        assertEquals("迁徙失败", migrate());
        assertFalse(new File(nPath, "minecraftWorlds").exists());
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog must close after a failure, not stay on screen.
        waitFor(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
        new File(ext, "backups/ymcbox/auto").mkdirs();
        // Once the backup folder exists, the world is copied and exactly one zip named migrate-
        // plus 14 digits is written.
        assertEquals("迁徙成功", migrate());
        assertTrue(new File(nPath, "minecraftWorlds/w1/levelname.txt").isFile());
        String[] backups = new File(ext, "backups/ymcbox/auto").list();
        assertTrue(backups.length == 1 && backups[0].matches("migrate-\\d{14}\\.zip"));
    }

    @Test
    public void searchShowsOnlyHitsAndTapOpensTheTappedHit() throws Exception {
        open(NAV);
        RecyclerView.Adapter<?> tools = tools();
        assertEquals(3, tools.getItemCount());
        main.findViewById(R.id.showsearch).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.onlinesearch).getVisibility());
        home.search.setText("alpha");
        // Matching ignores case here, since "alpha" finds "Alpha two", and selection 2 narrows the
        // results to that site's type.
        home.spinner.setSelection(2);
        main.findViewById(R.id.submit).performClick();
        waitFor(() -> tools.getItemCount() == 1);
        assertEquals(1, tools.getItemCount());
        // A manual measure and layout are needed before the filtered row's view holder exists.
        home.toolsList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        home.toolsList.layout(0, 0, 1080, 1920);
        View row = home.toolsList.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Alpha two", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.itemview).performClick();
        assertEquals("https://two.example/", shadowOf(main).getNextStartedActivity().getStringExtra("URL"));
    }

    @Test
    public void brokenNavReplyFallsBackToRawList() throws Exception {
        String raw = IOUtils.toString(app.getResources().openRawResource(R.raw.nav), StandardCharsets.UTF_8);
        // Both an HTML page and an empty body must fall back to the bundled raw nav list; each
        // loop rebuilds MainActivity with the new reply.
        for (String reply : new String[]{"<html>busy</html>", ""}) {
            open(reply);
            assertEquals(new Gson().fromJson(raw, ToolWebsitesBean.class).getWebsite().length, tools().getItemCount());
        }
    }

    @Test
    public void disabledNavSaysSoAndListsNothing() throws Exception {
        open("{\"enable\":false}");
        waitFor(() -> "在线工具暂时关闭".equals(StartActivityTest.toast()));
        assertEquals("在线工具暂时关闭", StartActivityTest.toast());
        // When nav is disabled the tools adapter is never set.
        assertNull(home.toolsList.getAdapter());
    }
}
