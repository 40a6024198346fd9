/*
 * Clicks three preferences on the settings screen and then reads the default SharedPreferences.
 * The list choice, the edited package name and the toggled switch must be stored under "path",
 * "packagename" and "autoBackup".
 */
package com.welrimex.ymcbox;

import static com.welrimex.ymcbox.ResActivityTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void screenWritesTheKeysTheAppReads() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);

        screen.findPreference("path").performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the path list must be stored as "old". The read below defaults to "new", so a
        // missing write fails the test.
        choice.getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();

        screen.findPreference("packagename").performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(android.R.id.edit)).setText("com.mojang.other");
        // confirm, reused from ResActivityTest, presses the dialog's positive button, which is the
        // step that commits the typed package name.
        confirm();

        screen.findPreference("autoBackup").performClick();
        ShadowLooper.idleMainLooper();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext());
        assertEquals("old", prefs.getString("path", "new"));
        assertEquals("com.mojang.other", prefs.getString("packagename", null));
        // The read defaults to true, so only a stored false passes, which proves the click toggled
        // the switch.
        assertFalse(prefs.getBoolean("autoBackup", true));
    }
}
