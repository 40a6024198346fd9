/*
 * Checks BackupActivity under Robolectric with real files: the app's game files directory is the
 * source, and the external-storage folders backups/ymcbox/all and auto hold backups. Tests put
 * folders or zips in place with FileUtils and helpers from ResActivityTest, then open the activity
 * as visible so its list lays out rows. They then make, list, restore and delete backups by
 * clicking, and check the files left behind and the latest toast.
 */
package com.welrimex.ymcbox.View.ResManager;

import static com.welrimex.ymcbox.ResActivityTest.confirm;
import static com.welrimex.ymcbox.ResActivityTest.laidOut;
import static com.welrimex.ymcbox.ResActivityTest.tab;
import static com.welrimex.ymcbox.ResActivityTest.toast;
import static com.welrimex.ymcbox.ResActivityTest.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.welrimex.ymcbox.MyApplication;
import com.welrimex.ymcbox.R;
import com.welrimex.ymcbox.ResActivity;
import com.welrimex.ymcbox.Util.ZipUtil;

import java.io.File;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {
    File game, all, auto;

    @Before
    public void setUp() throws Exception {
        game = new File(((MyApplication) ApplicationProvider.getApplicationContext()).getGameFilesDir());
        all = new File(Environment.getExternalStorageDirectory(), "backups/ymcbox/all");
        auto = new File(Environment.getExternalStorageDirectory(), "backups/ymcbox/auto");
        // Both backup folders exist before each test; one test deletes auto on purpose to check
        // that the screen still opens.
        all.mkdirs();
        auto.mkdirs();
    }

    BackupActivity open() {
        // visible() attaches the window, so the RecyclerView lays out rows that the tests can
        // click.
        return Robolectric.buildActivity(BackupActivity.class).setup().visible().get();
    }

    @Test
    public void makesBackupOfCheckedFolders() throws Exception {
        FileUtils.writeStringToFile(new File(game, "minecraftWorlds/w/levelname.txt"), "W", "utf-8");
        FileUtils.writeStringToFile(new File(game, "behavior_packs/B/manifest.json"), "{}", "utf-8");
        BackupActivity activity = open();
        ((CheckBox) activity.findViewById(R.id.world)).setChecked(true);
        activity.findViewById(R.id.start).performClick();
        // Runs the posted tasks so the success toast is shown before it is read.
        ShadowLooper.idleMainLooper();
        File[] made = all.listFiles();
        assertEquals(1, made.length);
        // The backup name must be fourteen digits followed by .zip.
        assertTrue(made[0].getName().matches("\\d{14}\\.zip"));
        try (ZipFile z = new ZipFile(made[0])) {
            assertNotNull(z.getEntry("minecraftWorlds/w/levelname.txt"));
            assertNull(z.getEntry("behavior_packs/B/manifest.json"));
        }
        assertEquals("备份成功", toast());
    }

    @Test
    public void opensWithoutAutoFolderAndFailedBackupIsNoSuccess() throws Exception {
        FileUtils.deleteDirectory(auto);
        BackupActivity activity = open();
        // there is no minecraftWorlds folder to zip
        ((CheckBox) activity.findViewById(R.id.world)).setChecked(true);
        activity.findViewById(R.id.start).performClick();
        // With nothing to zip, no toast at all may appear, and so no success message.
        assertNull(toast());
    }

    @Test
    public void listsAndRestoresBackups() throws Exception {
        File made = new File(Environment.getExternalStorageDirectory(), "made/w");
        // Builds a world folder whose level.dat names it Saved.
        MapActivityTest.levelDat(made, "Saved");
        // an auto backup as MapActivity makes it before a rename
        ZipUtil.zipFile(made.getPath(), new File(auto, "Old20240101000000.mcworld").getPath());
        FileUtils.copyFileToDirectory(zip("20240102000000.zip", "resource_packs/R/manifest.json"), all);
        // Also a zip, but its name does not end in .zip; it must still be listed and then refused
        // as a bad format.
        FileUtils.copyFileToDirectory(zip("notes.txt", "x"), all);
        RecyclerView rows = laidOut(open().findViewById(R.id.recyclerview));
        // Three rows: the one auto backup plus the two files in all, with the auto backup first.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("Old20240101000000.mcworld", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());

        // Restoring the .mcworld backup adds a world that ResActivity's first tab then lists under
        // its saved name.
        rows.getChildAt(0).performClick();
        RecyclerView worlds = tab(Robolectric.buildActivity(ResActivity.class).setup().visible().get(), 0);
        assertEquals(1, worlds.getAdapter().getItemCount());
        assertEquals("Saved", ((TextView) worlds.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // Restores the other two rows: the .zip one unpacks its resource pack into the game
        // directory and the other one fails.
        for (int i = 1; i < 3; i++) rows.getChildAt(i).performClick();
        assertTrue(new File(game, "resource_packs/R/manifest.json").exists());
        ShadowLooper.idleMainLooper();
        // The last toast is the format error from the file that is not a valid backup.
        assertEquals("格式错误", toast());
    }

    @Test
    public void deleteRemovesBackup() throws Exception {
        FileUtils.copyFileToDirectory(zip("a.zip", "x"), all);
        FileUtils.copyFileToDirectory(zip("b.zip", "x"), all);
        RecyclerView rows = laidOut(open().findViewById(R.id.recyclerview));
        // Delete asks first; confirm() accepts the dialog.
        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        confirm();
        assertEquals(1, all.list().length);
    }

    @Test
    public void afterADeleteEachRowRestoresItsOwnBackup() throws Exception {
        // Each zip holds one entry named after the zip itself, so a restore can be traced back to
        // the row that did it: b.zip gives b/x in the game directory.
        for (String n : new String[]{"a", "b", "c"}) FileUtils.copyFileToDirectory(zip(n + ".zip", n + "/x"), all);
        RecyclerView rows = laidOut(open().findViewById(R.id.recyclerview));
        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        confirm();
        // Lays out again after the adapter changed, so the rows below reflect the list after the
        // delete.
        laidOut(rows);
        assertEquals(2, rows.getChildCount());
        for (int i = 0; i < 2; i++) {
            View row = rows.getChildAt(i);
            // Both remaining rows must be visible and must restore their own zip, not the one that
            // used to sit at that position.
            assertEquals(View.VISIBLE, row.getVisibility());
            row.performClick();
            assertTrue(new File(game, ((TextView) row.findViewById(R.id.name)).getText().toString().replace(".zip", "/x")).exists());
        }
    }
}
