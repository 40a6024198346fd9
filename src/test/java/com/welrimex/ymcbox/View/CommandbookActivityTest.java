/*
 * Checks that CommandbookActivity shows the commands from command.ymcbook in the app's files
 * folder and copies the tapped command to the clipboard. Without that file the list is still set
 * up but empty.
 */
package com.welrimex.ymcbox.View;

import static com.welrimex.ymcbox.ResActivityTest.laidOut;
import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.welrimex.ymcbox.R;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommandbookActivityTest {
    Context app = ApplicationProvider.getApplicationContext();

    RecyclerView open() {
        // laidOut forces a layout pass so rows exist as child views.
        return laidOut(Robolectric.buildActivity(CommandbookActivity.class).setup().visible().get().findViewById(R.id.list));
    }

    @Test
    public void listsCommandsAndCopiesTappedOne() throws Exception {
        // Two enabled commands; the description is what a row shows, while the command string is
        // what gets copied.
        FileUtils.writeStringToFile(new File(app.getFilesDir(), "command.ymcbook"), "{\"enable\":true,\"commands\":["
                + "{\"command\":\"/gamemode 1\",\"description\":\"creative\",\"enable\":true,\"id\":1},"
                + "{\"command\":\"/time set day\",\"description\":\"day\",\"enable\":true,\"id\":2}]}", "utf-8");
        RecyclerView rows = open();
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("creative", ((TextView) rows.getChildAt(0).findViewById(R.id.description)).getText().toString());
        // Tapping the second row must copy its command, not its description, and show the copied
        // toast.
        rows.getChildAt(1).performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("/time set day", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingBookShowsEmptyList() {
        // With no book file the adapter exists and holds zero items.
        assertEquals(0, open().getAdapter().getItemCount());
    }
}
