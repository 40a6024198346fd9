/*
 * Robolectric tests for the .mcfunction screens. FunctionActivity lists files and creates one from
 * a template, and FunctionEditActivity edits, renames, installs into a behavior pack and deletes a
 * file. setUp copies the raw template into the external raw folder, writes a.mcfunction containing
 * "say hi" into the external function folder and opens the editor on it, so each test starts from
 * one known file. Dialogs are confirmed and toasts read with helpers from ResActivityTest.
 */
package com.welrimex.ymcbox;

import static com.welrimex.ymcbox.ResActivityTest.confirm;
import static com.welrimex.ymcbox.ResActivityTest.first;
import static com.welrimex.ymcbox.ResActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.dream.highlighteditor.editor.TextEditor;
import com.welrimex.ymcbox.Util.BaseUtils;
import com.welrimex.ymcbox.View.ResManager.FunctionEditActivity;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FunctionTest {
    MyApplication app;
    File fn;
    FunctionEditActivity editor;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        // The add button's new file must equal this copy, as listsAndCreatesFromTemplate checks.
        BaseUtils.copyFilesFromRaw(app, R.raw.myfunction, "myfunction.mcfunction", app.getExternalFilesDir("raw").getPath());
        fn = new File(app.getExternalFilesDir("function"), "a.mcfunction");
        FileUtils.writeStringToFile(fn, "say hi", "utf-8");
        editor = Robolectric.buildActivity(FunctionEditActivity.class, new Intent().putExtra("PATH", fn.getPath())).setup().visible().get();
    }

    String read(File f) throws Exception {
        return FileUtils.readFileToString(f, "utf-8");
    }

    @Test
    public void listsAndCreatesFromTemplate() throws Exception {
        FunctionActivity activity = Robolectric.buildActivity(FunctionActivity.class).setup().visible().get();
        ListView list = activity.findViewById(R.id.list);
        // Only a.mcfunction exists, so the list has exactly one row, and tapping it opens the
        // editor with that file's PATH.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(fn.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("PATH"));
        activity.findViewById(R.id.add).performClick();
        confirm();
        // The first created file carries the suffix 1. A second add with the same name is refused
        // with a toast and no file.
        File made = new File(fn.getParentFile(), "函数包1.mcfunction");
        assertEquals(read(new File(app.getExternalFilesDir("raw"), "myfunction.mcfunction")), read(made));
        assertTrue(read(made).contains("say Hello"));
        activity.findViewById(R.id.add).performClick();
        confirm();
        assertEquals("已存在", toast());
    }

    @Test
    public void editorSavesUndoesAndRedoes() throws Exception {
        TextEditor text = editor.findViewById(R.id.textEditor);
        assertEquals("say hi", text.getText().toString());
        text.setText("say bye");
        // Undo restores the loaded text, and redo reapplies the edit before it is saved.
        shadowOf(editor).clickMenuItem(R.id.undo);
        assertEquals("say hi", text.getText().toString());
        shadowOf(editor).clickMenuItem(R.id.redo);
        shadowOf(editor).clickMenuItem(R.id.save);
        assertEquals("say bye", read(fn));
        // Saving empty text only toasts and leaves the file as last saved.
        text.setText("");
        shadowOf(editor).clickMenuItem(R.id.save);
        assertEquals("不能为空", toast());
        assertEquals("say bye", read(fn));
    }

    @Test
    public void renameMovesTheFile() throws Exception {
        editor.findViewById(R.id.editname).performClick();
        // The first EditText in the rename dialog takes the new base name. The editor adds the
        // .mcfunction extension, moves the file and finishes.
        first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("b");
        confirm();
        assertFalse(fn.exists());
        assertEquals("say hi", read(new File(fn.getParentFile(), "b.mcfunction")));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void installCopiesIntoPackThenDeleteRemoves() throws Exception {
        File bp = new File(app.getGameFilesDir(), "behavior_packs/B");
        bp.mkdirs();
        editor.findViewById(R.id.pack).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        // The pack picker returns the chosen folder in the path extra, and install copies the file
        // under its functions folder with the same name.
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("path", bp.getPath()));
        assertEquals("say hi", read(new File(bp, "functions/a.mcfunction")));
        editor.findViewById(R.id.delete).performClick();
        confirm();
        assertFalse(fn.exists());
        assertEquals("已删除", toast());
    }
}
