/*
 * Tests NbtEditorActivity, which shows the top-level tags of a level.dat as rows holding key,
 * type, value and a save button. Each test writes a fresh file with MapActivityTest.levelDat and
 * opens the editor on it. It then finds rows by key, edits and saves, and reads the file back
 * through LevelDat to check what was written.
 */
package com.welrimex.ymcbox.View.ResManager;

import static com.welrimex.ymcbox.ResActivityTest.laidOut;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.flowpowered.nbt.ListTag;
import com.flowpowered.nbt.IntTag;
import com.welrimex.ymcbox.Bean.LevelDat;
import com.welrimex.ymcbox.R;
import com.welrimex.ymcbox.ResActivityTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NbtEditorActivityTest {
    File dat;
    RecyclerView rows;

    @Before
    public void setUp() throws Exception {
        dat = MapActivityTest.levelDat(new File(ApplicationProvider.getApplicationContext().getFilesDir(), "w"), "World");
        NbtEditorActivity activity = Robolectric.buildActivity(NbtEditorActivity.class, new Intent().putExtra("WORLD", dat.getPath())).setup().visible().get();
        rows = laidOut(activity.findViewById(R.id.list));
    }

    /**
     * Looks only at rows now attached to the list; a key with no laid-out row fails the test with
     * the key as the message.
     */
    View row(String key) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View v = rows.getChildAt(i);
            if (key.equals(((TextView) v.findViewById(R.id.key)).getText().toString())) return v;
        }
        throw new AssertionError(key);
    }

    /**
     * A new LevelDat each time, so the value comes from the file on disk and not from the editor's
     * memory.
     */
    Object reread(String key) {
        LevelDat d = new LevelDat(dat);
        assertTrue(d.read());
        return d.getRootTag().getValue().get(key).getValue();
    }

    @Test
    public void editedIntRowIsSaved() {
        View gameType = row("GameType");
        assertEquals("Int", ((TextView) gameType.findViewById(R.id.type)).getText().toString());
        ((EditText) gameType.findViewById(R.id.value)).setText("0");
        gameType.findViewById(R.id.save).performClick();
        // GameType is now 0, while an unedited tag such as LevelName keeps its value.
        assertEquals(0, reread("GameType"));
        assertEquals("World", reread("LevelName"));
        // The float row shows 0.25 as written by levelDat.
        assertEquals("0.25", ((TextView) row("rainLevel").findViewById(R.id.value)).getText().toString());
    }

    @Test
    public void unparsableNumberIsToldAndNotSaved() {
        View gameType = row("GameType");
        ((EditText) gameType.findViewById(R.id.value)).setText("x");
        gameType.findViewById(R.id.save).performClick();
        assertEquals("格式错误", ResActivityTest.toast());
        // The value stays 1, as levelDat wrote it.
        assertEquals(1, reread("GameType"));
    }

    @Test
    public void listRowIsReadOnlyUntilItsViewShowsAnotherTag() {
        View spawn = row("Spawn");
        // A list row hides its save button and has no key listener, so its value cannot be typed
        // into.
        assertEquals(View.GONE, spawn.findViewById(R.id.save).getVisibility());
        EditText value = spawn.findViewById(R.id.value);
        assertEquals(null, value.getKeyListener());
        // the list row's view, reused for the GameType row
        rows.getAdapter().bindViewHolder(rows.getChildViewHolder(spawn), rows.getChildAdapterPosition(row("GameType")));
        // Binding the recycled view to an int row shows save again and must bring typing back.
        assertEquals(View.VISIBLE, spawn.findViewById(R.id.save).getVisibility());
        value.setText("");
        value.requestFocus();
        // A real key event, so the check depends on the restored key listener and not on setText.
        value.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2));
        assertEquals("2", value.getText().toString());
    }

    @Test
    public void failedSaveLeavesLevelDatIntact() throws Exception {
        byte[] before = Files.readAllBytes(dat.toPath());
        LevelDat d = new LevelDat(dat);
        d.read();
        // The list declares IntTag elements but holds a String, so writing this root fails.
        d.getRootTag().getValue().put(new ListTag("Spawn", IntTag.class, Arrays.asList("1")));
        // save reports the failure with false.
        assertFalse(d.save());
        // The file on disk is byte for byte what it was before the failed save.
        assertArrayEquals(before, Files.readAllBytes(dat.toPath()));
    }
}
