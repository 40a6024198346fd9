package com.welrimex.ymcbox;

import static com.welrimex.ymcbox.ResActivityTest.pick;
import static com.welrimex.ymcbox.ResActivityTest.tab;
import static com.welrimex.ymcbox.ResActivityTest.toast;
import static com.welrimex.ymcbox.ResActivityTest.zip;
import static com.welrimex.ymcbox.View.ResManager.RespackActivityTest.pack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemplatesActivityTest {
    File game;

    @Before
    public void setUp() {
        game = new File(((MyApplication) ApplicationProvider.getApplicationContext()).getGameFilesDir());
    }

    TemplatesActivity open() {
        return Robolectric.buildActivity(TemplatesActivity.class).setup().visible().get();
    }

    @Test
    public void bothTemplateTabsListAndOpen() throws Exception {
        pack(new File(game, "world_templates/T"), "WT");
        pack(new File(game, "seed_templates/S"), "ST");
        TemplatesActivity activity = open();
        for (int i = 0; i < 2; i++) {
            RecyclerView rows = tab(activity, i);
            assertEquals(1, rows.getAdapter().getItemCount());
            assertEquals(i == 0 ? "WT" : "ST", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
            rows.getChildAt(0).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(".mctemplate", next.getStringExtra("TYPE"));
            assertEquals(new File(game, i == 0 ? "world_templates/T" : "seed_templates/S").getPath(), next.getStringExtra("PATH"));
        }
    }

    @Test
    public void importedTemplateLandsInWorldTemplates() throws Exception {
        pick(open(), R.id.importres, zip("t.mctemplate", "T2/levelname.txt", "T2/manifest.json"));
        assertTrue(new File(game, "world_templates/T2/levelname.txt").exists());
    }

    @Test
    public void packIsNotTakenAsTemplate() throws Exception {
        pick(open(), R.id.importres, zip("p.mcpack", "P/manifest.json"));
        assertEquals("不是模板,请前往“资源管理”页面进行导入", toast());
    }
}
