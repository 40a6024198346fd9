/*
 * Tests MapActivity, the screen for one world, and the world tab of ResActivity, with a world
 * folder w1 built under the game files directory before each test. The static levelDat helper
 * writes a level.dat that LevelDat can read, and BackupActivityTest and NbtEditorActivityTest
 * reuse it. Tests cover listing and opening a world, renaming with an automatic backup and a
 * byte-exact rewrite, export through a content URI and import back, icon replacement, the packs
 * tab and the NBT editor launch, and deletion.
 */
package com.welrimex.ymcbox.View.ResManager;

import static com.welrimex.ymcbox.ResActivityTest.confirm;
import static com.welrimex.ymcbox.ResActivityTest.first;
import static com.welrimex.ymcbox.ResActivityTest.pick;
import static com.welrimex.ymcbox.ResActivityTest.tab;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.flowpowered.nbt.CompoundMap;
import com.flowpowered.nbt.CompoundTag;
import com.flowpowered.nbt.DoubleTag;
import com.flowpowered.nbt.FloatTag;
import com.flowpowered.nbt.IntTag;
import com.flowpowered.nbt.ListTag;
import com.flowpowered.nbt.LongTag;
import com.flowpowered.nbt.StringTag;
import com.flowpowered.nbt.stream.NBTOutputStream;
import com.welrimex.ymcbox.Bean.LevelDat;
import com.welrimex.ymcbox.CloudTestKit;
import com.welrimex.ymcbox.MyApplication;
import com.welrimex.ymcbox.R;
import com.welrimex.ymcbox.ResActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    File world;
    MapActivity activity;

    /** A level.dat as the game writes it: 8-byte header (version, length; LE), then LE NBT. */
    public static File levelDat(File dir, String name) throws Exception {
        // Tags of many kinds (int, long, string, int list, float, nested compound, double list),
        // so a rewrite of the file has to keep each kind intact.
        CompoundMap m = new CompoundMap();
        m.put(new IntTag("GameType", 1));
        m.put(new IntTag("Difficulty", 2));
        m.put(new LongTag("RandomSeed", 42L));
        m.put(new StringTag("LevelName", name));
        m.put(new ListTag<>("Spawn", IntTag.class, Arrays.asList(new IntTag("", 1), new IntTag("", 2))));
        m.put(new FloatTag("rainLevel", 0.25f));
        CompoundMap abilities = new CompoundMap();
        abilities.put(new FloatTag("walkSpeed", 0.1f));
        abilities.put(new ListTag<>("Pos", DoubleTag.class, Arrays.asList(new DoubleTag("", 64.5))));
        m.put(new CompoundTag("abilities", abilities));
        ByteArrayOutputStream nbt = new ByteArrayOutputStream();
        // The false argument turns compression off, so the NBT bytes are written raw in
        // little-endian order.
        try (NBTOutputStream out = new NBTOutputStream(nbt, false, ByteOrder.LITTLE_ENDIAN)) {
            out.writeTag(new CompoundTag("", m));
        }
        File f = new File(dir, "level.dat");
        dir.mkdirs();
        // First int is the fixed value 9 and second the byte count of the NBT body; this length
        // changes with the world name.
        ByteBuffer h = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(9).putInt(nbt.size());
        FileUtils.writeByteArrayToFile(f, h.array());
        // Appends the body after the header written just above.
        FileUtils.writeByteArrayToFile(f, nbt.toByteArray(), true);
        // The name is written a second time as plain text; the rename test expects both copies to
        // change.
        FileUtils.writeStringToFile(new File(dir, "levelname.txt"), name, "utf-8");
        return f;
    }

    @Before
    public void setUp() throws Exception {
        MyApplication app = ApplicationProvider.getApplicationContext();
        world = new File(app.getGameFilesDir(), "minecraftWorlds/w1");
        levelDat(world, "Old");
        FileUtils.writeStringToFile(new File(world, "behavior_packs/B/manifest.json"), "{\"header\":{\"name\":\"BP\",\"description\":\"d\"}}", "utf-8");
        // A folder that is not a world, placed beside the real one; the list must still show only
        // one world.
        new File(world.getParentFile(), "junk").mkdirs();
        // A rename backs up into this folder, so it has to exist first.
        new File(Environment.getExternalStorageDirectory(), "backups/ymcbox/auto").mkdirs();
        activity = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("PATH", world.getPath())).setup().visible().get();
    }

    @Test
    public void worldListShowsWorldsAndOpensOne() {
        ResActivity res = Robolectric.buildActivity(ResActivity.class).setup().visible().get();
        RecyclerView rows = tab(res, 0);
        assertEquals(1, rows.getAdapter().getItemCount());
        // The description is built from game type 1, difficulty 2 and the seed 42, in that order.
        assertEquals("创造 - 普通 - 42", ((TextView) rows.getChildAt(0).findViewById(R.id.description)).getText().toString());
        rows.getChildAt(0).performClick();
        Intent next = shadowOf(res).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(world.getPath(), next.getStringExtra("PATH"));
    }

    @Test
    public void renameBacksUpThenWritesBothNames() throws Exception {
        assertEquals("创造 - 普通 - 42", ((Toolbar) activity.findViewById(R.id.toolbar)).getSubtitle().toString());
        activity.findViewById(R.id.editname).performClick();
        // Confirming an empty name leaves the world untouched and makes no backup; the single
        // backup counted below shows this.
        first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("");
        confirm();
        assertEquals("Old", FileUtils.readFileToString(new File(world, "levelname.txt"), "utf-8"));

        activity.findViewById(R.id.editname).performClick();
        first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("A much longer name");
        confirm();
        assertEquals("A much longer name", FileUtils.readFileToString(new File(world, "levelname.txt"), "utf-8"));
        String[] backups = new File(Environment.getExternalStorageDirectory(), "backups/ymcbox/auto").list();
        // Exactly one backup exists, named with the old name plus fourteen digits, so the backup
        // was taken before the rename.
        assertTrue(backups.length == 1 && backups[0].matches("Old\\d{14}\\.mcworld"));
        LevelDat dat = new LevelDat(new File(world, "level.dat"));
        assertTrue(dat.read());
        assertEquals("A much longer name", dat.getRootTag().getValue().get("LevelName").getValue());
        // Float, nested float and nested double values survive the rewrite unchanged.
        assertEquals(0.25f, dat.getRootTag().getValue().get("rainLevel").getValue());
        CompoundMap abilities = ((CompoundTag) dat.getRootTag().getValue().get("abilities")).getValue();
        assertEquals(0.1f, abilities.get("walkSpeed").getValue());
        assertEquals(64.5, ((ListTag<?>) abilities.get("Pos")).getValue().get(0).getValue());
        // the saved file is what the game writes for the new name, floats and header length included
        File expected = levelDat(new File(activity.getFilesDir(), "expected"), "A much longer name");
        assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(new File(world, "level.dat").toPath()));
    }

    @Test
    public void exportSharesContentUriAndImportsBackAsListedWorld() throws Exception {
        CloudTestKit.freshFileProvider();
        activity.findViewById(R.id.pack).performClick();
        // The folder picker was started for a result; clearing the started list leaves only the
        // share intent to be found later.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).clearNextStartedActivities();
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
        Intent chooser = null;
        try {
            // the zip runs off the main thread: while the bar is held it cannot finish
            synchronized (activity.progressBar) {
                shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("path", dir.getPath()));
                ShadowLooper.idleMainLooper();
                // While the lock is held the share has not started, so the export runs off the
                // main thread.
                assertNull(shadowOf(activity).getNextStartedActivity());
            }
            // After the lock is released, waits up to about 5 seconds for the chooser to start.
            for (int i = 0; i < 100 && (chooser = shadowOf(activity).getNextStartedActivity()) == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
        } finally {
            // The lax policy is restored even if the wait failed, so later tests are not killed by
            // the strict one.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
        // The chooser wraps the actual ACTION_SEND intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // left open: closing a provider's stream needs java.io opened to Robolectric
        ZipInputStream z = new ZipInputStream(activity.getContentResolver().openInputStream(uri));
        ZipEntry e;
        while ((e = z.getNextEntry()) != null && !e.getName().equals("level.dat")) ;
        assertNotNull(e);

        // Imports the exported file, named after the world's LevelName, through ResActivity's
        // import action.
        pick(Robolectric.buildActivity(ResActivity.class).setup().get(), R.id.importres, new File(dir, "Old.mcworld"));
        RecyclerView rows = tab(Robolectric.buildActivity(ResActivity.class).setup().visible().get(), 0);
        // The original world and the imported copy are both listed, with the same name.
        assertEquals(2, rows.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) assertEquals("Old", ((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void iconIsReplacedByPickedImage() throws Exception {
        File img = new File(Environment.getExternalStorageDirectory(), "pic.jpg");
        FileUtils.writeStringToFile(img, "new icon", "utf-8");
        activity.findViewById(R.id.changeimg).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        // The picked file's bytes are copied as they are into world_icon.jpeg inside the world
        // folder.
        assertArrayEquals("new icon".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(world, "world_icon.jpeg").toPath()));
    }

    @Test
    public void packsTabAndEditorOpen() {
        // MapActivity's first tab lists the packs inside the world, here the one behavior pack
        // from setUp.
        RecyclerView packs = tab(activity, 0);
        assertEquals(1, packs.getAdapter().getItemCount());
        packs.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RespackActivity.class.getName(), next.getComponent().getClassName());
        // The NAME extra is the name from the pack manifest's header.
        assertEquals("BP", next.getStringExtra("NAME"));
        activity.findViewById(R.id.nbtedit).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        // The editor gets the level.dat path in the WORLD extra, the same extra
        // NbtEditorActivityTest starts it with.
        assertEquals(new File(world, "level.dat").getPath(), next.getStringExtra("WORLD"));
    }

    @Test
    public void deleteRemovesWorldAndCloses() {
        activity.findViewById(R.id.delete).performClick();
        confirm();
        // The whole world folder is gone and the screen closes.
        assertFalse(world.exists());
        assertTrue(activity.isFinishing());
    }
}
