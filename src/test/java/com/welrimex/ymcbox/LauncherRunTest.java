/*
 * Smoke test that saves screenshots. It runs at a fixed 360x640dp xhdpi size with native graphics,
 * so views draw real pixels into bitmaps. The launcher entry is looked up in the manifest instead
 * of being assumed. The splash is polled until it starts an activity, and that same intent then
 * starts MainActivity for the tab switches.
 */
package com.welrimex.ymcbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs the app as a launcher would (the MAIN/LAUNCHER activity of the manifest), lets the
 * splash hand over to MainActivity, opens each tab and saves a PNG of each screen under
 * target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherRunTest {

    @Test
    public void launcherStartsSplashThenMainWithTabs() throws Exception {
        MyApplication app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        // Fails if the manifest has no MAIN/LAUNCHER entry for this package.
        assertNotNull("a launcher activity", info);
        launch.setClassName(app, info.activityInfo.name);
        Activity splash = Robolectric.buildActivity(StartActivity.class, launch).setup().visible().get();
        save(splash, "1_splash");

        Intent next = null;
        // Up to 100 polls 100 ms apart, so the splash has about 10 s to hand over. Idling the main
        // looper runs whatever it posted.
        for (int i = 0; i < 100 && next == null; i++) {
            ShadowLooper.idleMainLooper();
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(100);
        }
        assertNotNull("splash hands over", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building MainActivity from the splash's own intent passes along any extras the splash
        // set.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        ShadowLooper.idleMainLooper();
        save(main, "2_main_home");
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        // Each tab switch is followed by an idle, so fragment transactions finish before the
        // screen is drawn.
        nav.setSelectedItemId(R.id.action_advice);
        ShadowLooper.idleMainLooper();
        save(main, "3_main_forum");
        nav.setSelectedItemId(R.id.action_discover);
        ShadowLooper.idleMainLooper();
        save(main, "4_main_discover");
        assertEquals(main.getString(R.string.app_name).isEmpty(), false);
    }

    static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out decor view's size, so the window must already be visible
        // and measured.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The screenshot.dir system property overrides the folder. The default path is relative to
        // the working directory.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        try (OutputStream os = new FileOutputStream(out)) {
            // compress returns false when encoding fails, and the assert turns that into a test
            // failure.
            assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        // Printing the absolute path lets the run log point to each image.
        System.out.println("screen: " + out.getAbsolutePath());
    }
}
