/*
 * Robolectric tests for the resource-pack screens. setUp writes minimal manifest.json files into
 * the behavior, resource and skin pack folders of the app's game directory, then opens ResActivity
 * so its tabs list them. open() clicks the one row of a tab and returns the intent that started
 * RespackActivity. The tests check that intent's TYPE and PATH extras, then drive RespackActivity
 * with it to export the pack as a zip and delete it. Tabs 1 to 3 are expected to hold exactly one
 * pack each: behavior, resource and skin.
 */
package com.welrimex.ymcbox.View.ResManager;

import static com.welrimex.ymcbox.ResActivityTest.confirm;
import static com.welrimex.ymcbox.ResActivityTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.welrimex.ymcbox.MyApplication;
import com.welrimex.ymcbox.R;
import com.welrimex.ymcbox.ResActivity;

import java.io.File;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RespackActivityTest {
    File game;
    ResActivity res;

    /**
     * Writes a manifest whose header name and description are what the list row and the detail
     * screen show. For example, pack(dir, "BP") gives name "BP", description "about BP" and
     * version [1,0,0]; FileUtils creates the missing parent folders.
     */
    public static void pack(File dir, String name) throws Exception {
        FileUtils.writeStringToFile(new File(dir, "manifest.json"), "{\"header\":{\"name\":\"" + name + "\",\"description\":\"about " + name + "\",\"version\":[1,0,0]}}", "utf-8");
    }

    @Before
    public void setUp() throws Exception {
        game = new File(((MyApplication) ApplicationProvider.getApplicationContext()).getGameFilesDir());
        pack(new File(game, "behavior_packs/B"), "BP");
        pack(new File(game, "resource_packs/R"), "RP");
        // A folder with no manifest.json. The resource tab must still count exactly one row in
        // open(), so this folder has to be skipped rather than listed.
        new File(game, "resource_packs/NotAPack").mkdirs();
        pack(new File(game, "skin_packs/S"), "SP");
        // Built after the files exist so that the activity's first load sees them.
        res = Robolectric.buildActivity(ResActivity.class).setup().visible().get();
    }

    /**
     * Asserts the tab lists exactly one row with the expected name, clicks it, and returns the
     * next started intent after checking that it targets RespackActivity. A click that starts
     * nothing fails here on a null intent.
     */
    Intent open(int tab, String name) {
        RecyclerView rows = tab(res, tab);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(name, ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // Clicking child 0 relies on the activity having been made visible and laid out in setUp.
        rows.getChildAt(0).performClick();
        Intent next = shadowOf(res).getNextStartedActivity();
        assertEquals(RespackActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void packListsOpenTheirPacks() {
        // Behavior packs are tagged .mcaddon, while resource packs below are tagged .mcpack.
        assertEquals(".mcaddon", open(1, "BP").getStringExtra("TYPE"));
        Intent rp = open(2, "RP");
        assertEquals(".mcpack", rp.getStringExtra("TYPE"));
        assertEquals(new File(game, "resource_packs/R").getPath(), rp.getStringExtra("PATH"));
        assertEquals(new File(game, "skin_packs/S").getPath(), open(3, "SP").getStringExtra("PATH"));
    }

    @Test
    public void detailShowsExportsAndDeletes() throws Exception {
        RespackActivity detail = Robolectric.buildActivity(RespackActivity.class, open(1, "BP")).setup().visible().get();
        assertEquals("BP", ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("about BP", ((TextView) detail.findViewById(R.id.description)).getText().toString());

        // The pack button starts a picker for a result. The faked result returns a "path" extra
        // naming the Download folder. Export must then write BP.mcaddon there, named after the
        // manifest name "BP", not the folder B.
        detail.findViewById(R.id.pack).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(detail).getNextStartedActivityForResult();
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("path", dir.getPath()));
        try (ZipFile z = new ZipFile(new File(dir, "BP.mcaddon"))) {
            assertNotNull(z.getEntry("manifest.json"));
        }

        // confirm() accepts the delete dialog; afterwards the pack folder must be gone and the
        // detail screen finishing.
        detail.findViewById(R.id.delete).performClick();
        confirm();
        assertFalse(new File(game, "behavior_packs/B").exists());
        assertTrue(detail.isFinishing());
    }
}
