/*
 * Tests the resource import screen from end to end. Most tests write an archive into the emulated
 * Download folder, hand its path to the screen through the menu's file-picker result, and then
 * check where files land under the game folder or what the list tabs show. The static helpers form
 * a small kit that the settings test also imports: zip makes input, pick delivers it, tab and
 * laidOut expose list rows, and shows, first, toast and confirm read or answer the UI. The helpers
 * that read posted work idle the main looper first, so the results of an import are in place
 * before an assertion runs.
 */
package com.welrimex.ymcbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.welrimex.ymcbox.Util.ZipUtil;
import com.welrimex.ymcbox.View.ResManager.RespackActivityTest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResActivityTest {
    /**
     * Game folder that the app reports; the file assertions resolve their paths against it.
     */
    File game;
    ResActivity activity;

    @Before
    public void setUp() {
        MyApplication app = ApplicationProvider.getApplicationContext();
        // The storage permissions are granted before open() below, so they are already in place
        // when the activity is created.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game = new File(app.getGameFilesDir());
        activity = open();
    }

    static ResActivity open() {
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so views can be found and clicked. Each call gives a new instance, which several
        // tests use to look at the screen again after an import.
        return Robolectric.buildActivity(ResActivity.class).setup().visible().get();
    }

    /** Writes a zip; a name ending in "/" is a folder entry, every other name gets its own name as content. */
    public static File zip(String name, String... entries) throws Exception {
        // The file name carries the suffix that the tests vary between archives.
        File f = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        // mkdirs creates the Download folder on first use. With no entries the result is a valid
        // zip that holds nothing, which one test then overwrites.
        f.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            for (String e : entries) {
                out.putNextEntry(new ZipEntry(e));
                if (!e.endsWith("/")) out.write(e.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return f;
    }

    /** Picks the files as the file picker returns them. */
    public static void pick(Activity activity, int menuId, File... files) {
        shadowOf(activity).clickMenuItem(menuId);
        // The menu click must have started an activity for result; if the picker was not launched,
        // the assertion fails the test.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) paths.add(f.getPath());
        // The result is delivered against the intent that was actually started, so its request
        // code matches. The paths travel as a string list under the "paths" extra, one per file,
        // in the order given.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
        // Idling runs whatever the result handler posted, so the import has finished before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first walk that is true when this view or any descendant is a TextView whose text
     * equals the string exactly; text that merely contains it does not count.
     */
    public static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Pre-order depth-first search that returns the first view of the class, the root itself
     * included, or null when the tree has none.
     */
    public static <T extends View> T first(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = first(((ViewGroup) v).getChildAt(i), c);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * A RecyclerView creates no child views without a measure and layout pass, so getChildAt would
     * return null. A fixed 1080 by 1920 size lays out the few rows that these tests create.
     */
    public static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** The rows of the list in the fragment at this index of the screen's pager. */
    public static RecyclerView tab(AppCompatActivity a, int index) {
        // The pager is found from the decor view and moved without animation, and the looper is
        // idled so that the fragment for that page gets created.
        ViewPager pager = first(a.getWindow().getDecorView(), ViewPager.class);
        pager.setCurrentItem(index, false);
        ShadowLooper.idleMainLooper();
        // The tag follows the form FragmentPagerAdapter gives its pages, "android:switcher:" plus
        // the pager id plus the item id. For pager id 7 and index 2 it is "android:switcher:7:2",
        // so the lookup works only while item ids equal positions.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + index);
        return laidOut(f.getView().findViewById(R.id.recyclerview));
    }

    /** The text of the latest toast, plain or with the custom view that blankj ToastUtils shows. */
    public static String toast() {
        // Idling first lets a toast that was posted to the main thread appear before it is read. A
        // null result means no toast was shown at all.
        ShadowLooper.idleMainLooper();
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        String s = ShadowToast.getTextOfLatestToast();
        if (s != null && !s.isEmpty()) return s;
        TextView v = first(t.getView(), TextView.class);
        return v == null ? null : v.getText().toString();
    }

    /**
     * Presses the positive button of the most recent dialog, idles so the listener's work
     * completes, and returns the dialog for further checks.
     */
    public static AlertDialog confirm() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return d;
    }

    /**
     * A .mcworld unpacks to minecraftWorlds under the archive's base name. A .mcpack with a top
     * folder goes to resource_packs under that folder's name, not the archive's name. A pack
     * holding skins.json goes to skin_packs.
     */
    @Test
    public void importRoutesArchivesBySuffix() throws Exception {
        pick(activity, R.id.importres, zip("w.mcworld", "level.dat", "levelname.txt"));
        assertTrue(new File(game, "minecraftWorlds/w/levelname.txt").exists());
        // The development folder is made before the second import, and the assertions below expect
        // the archive itself to be copied into it as a file.
        new File(game, "development_resource_packs").mkdirs();
        pick(open(), R.id.importres, zip("r.mcpack", "Tex/manifest.json", "Tex/pack_icon.png"));
        assertTrue(new File(game, "resource_packs/Tex/manifest.json").exists());
        assertFalse(new File(game, "resource_packs/r").exists());
        assertTrue(new File(game, "development_resource_packs/r.mcpack").isFile());
        pick(open(), R.id.importres, zip("s.mcpack", "Skins/manifest.json", "Skins/skins.json"));
        assertTrue(new File(game, "skin_packs/Skins/skins.json").exists());
    }

    /**
     * A pack folder built by RespackActivityTest.pack is zipped with the app's ZipUtil and
     * imported. It must then be the only row on the pager tab at index 2 of a freshly opened
     * screen, and that row must show the name Tex.
     */
    @Test
    public void packWithFilesAtRootIsListed() throws Exception {
        File src = new File(Environment.getExternalStorageDirectory(), "made/Tex");
        RespackActivityTest.pack(src, "Tex");
        File archive = new File(Environment.getExternalStorageDirectory(), "Download/Tex.mcpack");
        archive.getParentFile().mkdirs();
        ZipUtil.zipFile(src.getPath(), archive.getPath());
        pick(activity, R.id.importres, archive);
        RecyclerView rows = tab(open(), 2);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(shows(rows.getChildAt(0), "Tex"));
    }

    @Test
    public void skinPackInsideAddonMovesAsItsFolder() throws Exception {
        // The explicit "Skins/" folder entry must not change routing: skins.json stays inside its
        // Skins folder under skin_packs, and nothing of it lands in behavior_packs.
        pick(activity, R.id.importres, zip("a.mcaddon", "Skins/", "Skins/manifest.json", "Skins/skins.json"));
        assertTrue(new File(game, "skin_packs/Skins/skins.json").exists());
        assertFalse(new File(game, "skin_packs/skins.json").exists());
        assertFalse(new File(game, "behavior_packs/Skins").exists());
    }

    @Test
    public void worldWithPacksGoesToFolderNamedByArchive() throws Exception {
        // A .ymc archive with world files at its root unpacks into a folder named after its base
        // name, MyWorld, and keeps its behavior_packs subfolder.
        pick(activity, R.id.importres, zip("MyWorld.ymc", "levelname.txt", "world_icon.jpeg",
                "behavior_packs/B/manifest.json", "behavior_packs/B/pack_icon.png"));
        assertTrue(new File(game, "MyWorld/levelname.txt").exists());
        assertTrue(new File(game, "MyWorld/behavior_packs/B/manifest.json").exists());
        // The game folder must hold MyWorld and nothing else, so the inner pack must not also be
        // routed to a top-level pack folder.
        assertEquals(Arrays.asList("MyWorld"), Arrays.asList(game.list()));
    }

    @Test
    public void plainAddonAfterAFailedImportPutsItsSkinPackWithTheSkins() throws Exception {
        // The empty zip is overwritten with plain text, so importing this .mcpack fails because
        // the file is not a zip.
        File broken = zip("broken.mcpack");
        org.apache.commons.io.FileUtils.writeStringToFile(broken, "下载中断", StandardCharsets.UTF_8);
        pick(activity, R.id.importres, broken);
        // The same screen that just failed then imports an addon that has no folder entries. B
        // must still reach behavior_packs, and Skins, which holds skins.json, must reach
        // skin_packs.
        pick(activity, R.id.importres, zip("a.mcaddon", "B/manifest.json", "Skins/manifest.json", "Skins/skins.json"));
        assertTrue(new File(game, "behavior_packs/B/manifest.json").exists());
        assertTrue(new File(game, "skin_packs/Skins/skins.json").exists());
        assertFalse(new File(game, "behavior_packs/Skins").exists());
    }

    @Test
    public void rowViewReusedForAnIconShowsIt() throws Exception {
        // Two skin packs are made and only B gets a pack_icon.png, so exactly one row should have
        // its icon hidden.
        RespackActivityTest.pack(new File(game, "skin_packs/A"), "A");
        RespackActivityTest.pack(new File(game, "skin_packs/B"), "B");
        new File(game, "skin_packs/B/pack_icon.png").createNewFile();
        RecyclerView rows = tab(open(), 3);
        // bare is the row whose icon is GONE: row 0 if row 0's icon is gone, otherwise row 1.
        View bare = rows.getChildAt(rows.getChildAt(0).findViewById(R.id.icon).getVisibility() == View.GONE ? 0 : 1);
        // The bare row's holder is rebound to the other position, 1 minus its own; a bare row at
        // position 0 is bound with position 1. Its icon must become VISIBLE, so binding has to
        // undo the GONE left over from its earlier data.
        rows.getAdapter().bindViewHolder(rows.getChildViewHolder(bare), 1 - rows.getChildAdapterPosition(bare));
        assertEquals(View.VISIBLE, bare.findViewById(R.id.icon).getVisibility());
    }

    @Test
    public void escapingEntryExtractsNothing() throws Exception {
        // "../evil" resolves outside the target folder. The whole archive must be refused, so even
        // the valid Ok/manifest.json is not extracted, and the screen must show the text 解压失败.
        pick(activity, R.id.importres, zip("bad.mcpack", "Ok/manifest.json", "../evil"));
        assertFalse(new File(game, "resource_packs/Ok").exists());
        assertFalse(new File(game, "evil").exists());
        assertTrue(shows(activity.getWindow().getDecorView(), "解压失败"));
    }
}
