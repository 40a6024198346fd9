/*
 * Robolectric tests for the about screens. They launch AboutmeActivity and LicenseActivity, find
 * views by their exact displayed text and check what tapping them starts. text searches the view
 * tree depth-first. tap builds on it by climbing from the matched TextView to the nearest ancestor
 * with a click listener, clicking that view and returning the intent the activity started. The
 * licences test also opens the bundled asset that the intent points at, so a renamed or missing
 * page fails here.
 */
package com.welrimex.ymcbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrimex.ymcbox.View.LicenseActivity;
import com.welrimex.ymcbox.View.WebActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Depth-first search that returns the first TextView whose text equals the string exactly, or
     * null when nothing in the subtree matches.
     */
    static TextView text(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = text(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row that shows text, as a user taps an about item. */
    static Intent tap(Activity activity, String label) {
        // The label is usually a child of the clickable row, so the loop below walks up parents
        // until one has a click listener.
        View row = text(activity.getWindow().getDecorView(), label);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        // getNextStartedActivity removes the intent it returns, so each tap's intent is read once
        // and does not leak into the next tap.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aboutItemsOpenTheirPages() throws Exception {
        AboutmeActivity about = Robolectric.buildActivity(AboutmeActivity.class).setup().get();
        assertEquals(about.getString(R.string.mal_title_about), about.getTitle().toString());

        Intent licences = tap(about, "开源许可");
        assertEquals(WebActivity.class.getName(), licences.getComponent().getClassName());
        assertEquals("file:///android_asset/licenses.html", licences.getStringExtra("URL"));
        assertEquals("开源许可", licences.getStringExtra("TITLE"));
        // Checks that the asset named by the URL extra exists and is HTML, not only that the extra
        // is set.
        try (InputStream page = about.getAssets().open("licenses.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<html"));
        }

        Intent version = tap(about, "版本号");
        assertEquals(Intent.ACTION_VIEW, version.getAction());
        assertEquals("https://www.123pan.com/s/QNUrVv-Rqrgv", version.getDataString());
    }

    @Test
    public void licenceScreenShowsTheLibraryCard() {
        LicenseActivity licence = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        View root = licence.getWindow().getDecorView();
        assertEquals(licence.getString(R.string.mal_title_licenses), licence.getTitle().toString());
        assertNotNull(text(root, "SpiderMan"));
        assertNotNull(text(root, "Copyright (c) 2021 library-author"));
    }
}
