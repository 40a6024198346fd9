/*
 * Checks TemplatesActivity, which lists world templates and seed templates from the game files
 * folder in two tabs and imports .mctemplate archives. Templates are laid out on disk with helpers
 * shared from the resource manager tests; the activity is then built visible so its rows have
 * views that can be read and tapped. A tapped row must start an activity with the template type
 * and folder path, and an archive that is not a template must be refused with a toast.
 */
package com.welrimex.ymcbox;

import static com.welrimex.ymcbox.ResActivityTest.pick;
import static com.welrimex.ymcbox.ResActivityTest.tab;
import static com.welrimex.ymcbox.ResActivityTest.toast;
import static com.welrimex.ymcbox.ResActivityTest.zip;
import static com.welrimex.ymcbox.View.ResManager.RespackActivityTest.pack;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.welrimex.ymcbox.Util.ZipUtil;

import java.io.File;

import org.apache.commons.io.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemplatesActivityTest {
    /**
     * Game files folder reported by the app; templates are placed under it before the activity
     * opens.
     */
    File game;

    @Before
    public void setUp() {
        game = new File(((MyApplication) ApplicationProvider.getApplicationContext()).getGameFilesDir());
    }

    TemplatesActivity open() {
        // visible() attaches the window so the RecyclerView lays out rows that getChildAt can
        // return.
        return Robolectric.buildActivity(TemplatesActivity.class).setup().visible().get();
    }

    @Test
    public void bothTemplateTabsListAndOpen() throws Exception {
        pack(new File(game, "world_templates/T"), "WT");
        pack(new File(game, "seed_templates/S"), "ST");
        TemplatesActivity activity = open();
        // Tab 0 lists world_templates and tab 1 lists seed_templates; the same checks run on each.
        for (int i = 0; i < 2; i++) {
            RecyclerView rows = tab(activity, i);
            assertEquals(1, rows.getAdapter().getItemCount());
            assertEquals(i == 0 ? "WT" : "ST", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
            rows.getChildAt(0).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Both kinds open with the same .mctemplate type; only the folder path differs.
            assertEquals(".mctemplate", next.getStringExtra("TYPE"));
            assertEquals(new File(game, i == 0 ? "world_templates/T" : "seed_templates/S").getPath(), next.getStringExtra("PATH"));
        }
    }

    @Test
    public void importedTemplateIsListed() throws Exception {
        // The template is built outside the game folder with a levelname.txt, then zipped into
        // Download as the archive to import.
        File src = new File(Environment.getExternalStorageDirectory(), "made/T2");
        pack(src, "WT2");
        FileUtils.writeStringToFile(new File(src, "levelname.txt"), "T2", "utf-8");
        File archive = new File(Environment.getExternalStorageDirectory(), "Download/t.mctemplate");
        archive.getParentFile().mkdirs();
        ZipUtil.zipFile(src.getPath(), archive.getPath());
        pick(open(), R.id.importres, archive);
        // A fresh activity is opened after the import so the world template tab reloads from disk.
        RecyclerView rows = tab(open(), 0);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("WT2", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void packIsNotTakenAsTemplate() throws Exception {
        // An archive holding only a pack manifest must be rejected with the toast that points to
        // the resource manager.
        pick(open(), R.id.importres, zip("p.mcpack", "P/manifest.json"));
        assertEquals("不是模板,请前往“资源管理”页面进行导入", toast());
    }
}
