/*
 * Shows one world folder, given by the PATH extra, and lets the user change its icon, rename it,
 * zip and share it, delete it or open level.dat in NbtEditorActivity. onCreate reads levelname.txt
 * and level.dat, stores the folder in MyApplication through setOpenedFile, where ResFragment reads
 * it back to list the packs, and wires up each button. Results from the image and folder pickers
 * come back through onActivityResult, told apart by the two request codes. A rename, a finished
 * pack and a return to this screen all call recreate(), so onCreate runs again and rereads the
 * files from disk.
 */
package com.welrimex.ymcbox.View.ResManager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.welrimex.ymcbox.Adapter.PagerViewAdapter;
import com.welrimex.ymcbox.Bean.LevelDat;
import com.welrimex.ymcbox.Bean.MapBean;
import com.welrimex.ymcbox.MyApplication;
import com.welrimex.ymcbox.R;
import com.welrimex.ymcbox.Util.BaseUtils;
import com.welrimex.ymcbox.Util.ZipUtil;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.flowpowered.nbt.CompoundMap;
import com.flowpowered.nbt.IntTag;
import com.flowpowered.nbt.LongTag;
import com.flowpowered.nbt.StringTag;
import com.google.android.material.tabs.TabLayout;
import com.leon.lfilepickerlibrary.LFilePicker;
import com.simple.spiderman.SpiderMan;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

import org.apache.commons.io.FileUtils;

public class MapActivity extends AppCompatActivity {
    MyApplication application;
    /**
     * File for levelname.txt in the world folder. Its text is the toolbar title and the base name
     * of exported archives.
     */
    File levelname;
    /**
     * path is the world folder, name is the text read from levelname.txt, and icon is the
     * world_icon.jpeg path that the image-picker result writes to.
     */
    String path,name,icon;
    ProgressBar progressBar;
    private Uri data;
    ImageView imageView;
    PagerViewAdapter adapter;
    /**
     * Request codes only need to differ from each other so that onActivityResult can tell the two
     * picker results apart.
     */
    private static final int PICKIMAGE = 2020002;
    final int PACKFILE = 20200001;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        imageView = findViewById(R.id.img);
        Button changeimg = findViewById(R.id.changeimg);
        Button editname = findViewById(R.id.editname);
        Button delete = findViewById(R.id.delete);
        Button pack = findViewById(R.id.pack);
        Button edit = findViewById(R.id.nbtedit);
        TabLayout tabLayout = findViewById(R.id.tab);
        ViewPager viewPager = findViewById(R.id.viewpager);
        progressBar = findViewById(R.id.progressBar);
        adapter = new PagerViewAdapter(getSupportFragmentManager());
        setSupportActionBar(toolbar);
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        CompoundMap levelDatMap;
        Intent intent = getIntent();
        // Every other path in this class is built by appending "/..." to this extra, so the
        // activity depends on PATH being present.
        path = intent.getStringExtra("PATH");
        levelname = new File(path+"/levelname.txt");
        // Creates the pack folders if they are missing so the fragments that list them find a
        // directory. mkdirs only returns false when the folders already exist.
        new File(path+"/behavior_packs").mkdirs();
        new File(path+"/resource_packs").mkdirs();
        tabLayout.setupWithViewPager(viewPager);
        application = (MyApplication) getApplication();
        // Set before the pager gets its adapter, so ResFragment finds this world when it builds
        // its list.
        application.setOpenedFile(path);
        AddonFragment addonFragment = new AddonFragment(true);
        ResFragment resFragment = new ResFragment(true);
        adapter.addFragment(addonFragment);
        adapter.addFragment(resFragment);
        viewPager.setAdapter(adapter);
        // getTabAt relies on setupWithViewPager having made one tab per adapter page, which is two
        // here.
        tabLayout.getTabAt(0).setText(R.string.addon);
        tabLayout.getTabAt(1).setText(R.string.res);
        try {
            // If the read fails, the error is shown and name stays null.
            name = FileUtils.readFileToString(levelname,"utf-8");
        } catch (IOException e) {
            SpiderMan.show(e);
        }
        LevelDat levelDat = new LevelDat(new File(path+"/level.dat"));
        // Parses level.dat. The root tag read here is used for the subtitle, and the rename
        // handler later writes to it.
        levelDat.read();
        MapBean mapBean = new MapBean(path,levelDat);
        icon = path +"/world_icon.jpeg";
        mapBean.setIcon(icon);
        // Memory and disk caching are off, so an icon just replaced at the same path is loaded
        // again instead of taken from the cache.
        if (new File(icon).exists()) Glide.with(this)
                .load(icon)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
        levelDatMap = levelDat.getRootTag().getValue();
        setTitle(name);
        // The casts require GameType and Difficulty to be int tags and RandomSeed a long tag. A
        // tag of any other type throws ClassCastException here.
        levelDat.setInfo((IntTag) levelDatMap.get("GameType"),(IntTag) levelDatMap.get("Difficulty"),(LongTag) levelDatMap.get("RandomSeed"));
        levelDat.setInfoDescription();
        toolbar.setSubtitle(levelDat.getDescription());
        changeimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setType("image/*");
                // Any image chosen here is handled under PICKIMAGE in onActivityResult.
                startActivityForResult(pickIntent,PICKIMAGE);
            }
        });
        editname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EditText editText = new EditText(MapActivity.this);
                editText.setHint("输入新名称");
                editText.setText(name);
                editText.setEms(1);
                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String str = editText.getText().toString();
                        // An empty or unchanged name does nothing: there is no backup, no write
                        // and no recreate.
                        if (!str.isEmpty()&&!str.equals(name)){
                            try {
                                // autoBackup counts as on when the preference was never set. The
                                // whole world is zipped before anything is written, for example as
                                // "/backups/ymcbox/auto/Island" plus a 14-digit yyyyMMddHHmmss
                                // stamp plus ".mcworld" when the old name is Island.
                                if (preference.getBoolean("autoBackup",true)){
                                    final SimpleDateFormat simpleDateFormat =
                                            new SimpleDateFormat("yyyyMMddHHmmss");
                                    File target = new File(Environment
                                            .getExternalStorageDirectory()+
                                            "/backups/ymcbox/auto/" +
                                            name +
                                            TimeUtils
                                                    .getNowString(simpleDateFormat) +
                                            ".mcworld");
                                    ZipUtil.zipFile(path, target.getPath());
                                }
                                // level.dat is saved before levelname.txt is written. An
                                // IOException from the backup or the save jumps to the catch and
                                // skips the later writes.
                                levelDatMap.put(new StringTag("LevelName",editText.getText().toString()));
                                levelDat.save();
                                FileUtils.
                                        writeStringToFile(MapActivity.this.levelname, str,"utf-8");
                            } catch (IOException e) {
                                SpiderMan.setTheme(R.style.SpiderManTheme_Dark);
                                SpiderMan.show(e);
                            }
                            // Runs even after a failure, so the screen always reloads whatever is
                            // now on disk.
                            recreate();
                        }
                    }
                };
                new AlertDialog.Builder(MapActivity.this)
                        .setTitle("编辑名称")
                        .setView(editText)
                        .setPositiveButton("确定",positiveListener)
                        .setNegativeButton("取消",null)
                        .create().show();
            }
        });
        pack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown before the picker opens. It is hidden again by the zip thread, when it
                // either fails or finishes sharing.
                progressBar.setVisibility(View.VISIBLE);
                new LFilePicker()
                        .withActivity(MapActivity.this)
                        .withTitle("选择存档文件导出位置")
                        .withChooseMode(false)
                        .withStartPath(path)
                        .withRequestCode(PACKFILE)
                        .start();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(MapActivity.this)
                        .setTitle("确定要删除吗？")
                        .setMessage("删掉就永远没了喔")
                        .setPositiveButton("删了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    // Deletes the whole world folder recursively and closes the
                                    // screen only if that succeeds. On an IOException the activity
                                    // stays open and the error is shown.
                                    FileUtils.deleteDirectory(new File(path));
                                    finish();
                                } catch (IOException e) {
                                    SpiderMan.show(e);
                                }
                            }
                        })
                        .setNegativeButton("算了", null)
                        .create()
                        .show();
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent editorIntent = new Intent(MapActivity.this, NbtEditorActivity.class);
                // The editor gets the level.dat path from LevelDat, not the world folder.
                editorIntent.putExtra("WORLD",levelDat.getPath());
                startActivity(editorIntent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a missing result intent is ignored for both request codes.
        if (resultCode == Activity.RESULT_OK&&data!=null) {
            switch (requestCode) {
                case PACKFILE:
                    String newpath = data.getStringExtra("path");
                    // For example, with the chosen folder /sdcard/Download and the name Island,
                    // the archive is /sdcard/Download/Island.mcworld. An existing file with that
                    // name is passed to ZipUtil as is.
                    String tarfile = newpath +"/"+ name + ".mcworld";
                    // A whole world can take long to zip, so it is zipped off the main thread and
                    // the result is handed back to it. A failed zip is shown and not shared.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ZipUtil.zipFile(path, tarfile);
                                progressBar.setProgress(100);
                            } catch (IOException e) {
                                SpiderMan.show(e);
                                runOnUiThread(() -> progressBar.setVisibility(View.GONE));
                                return;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    Intent intent = new Intent();
                                    // The authority must match the FileProvider declared for this
                                    // package. The read-permission flag below lets the receiving
                                    // app open the URI.
                                    Uri uri = FileProvider.getUriForFile(MapActivity.this, getPackageName() + ".fileprovider", new File(tarfile));
                                    intent.setAction(Intent.ACTION_SEND).setType("application/x-zip-compressed").putExtra(Intent.EXTRA_STREAM, uri)
                                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(Intent.createChooser(intent, "打包成功"));
                                    // Reloads the screen after the chooser has been started.
                                    recreate();
                                }
                            });
                        }
                    }).start();
                    break;
                case PICKIMAGE:
                    if (data != null) {
                        // Copies the picked content over world_icon.jpeg, whatever its format, and
                        // then reloads it with caching off so the new picture shows at once.
                        BaseUtils.copyFromUri(data.getData(), icon, getContentResolver());
                        Glide.with(this)
                                .load(icon)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(imageView);
                    }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's home arrow closes this screen. The item is still passed on to the
        // superclass.
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebuilds the screen whenever it comes back into view, so changes made in
        // NbtEditorActivity or elsewhere are read again from disk.
        recreate();
    }
}
