/*
 * Hosts two tabs, world templates and seed templates, and imports archives picked from the device.
 * A picked file's extension chooses a subfolder under the game files directory, ZipUtil.unzipDir
 * settles the destination, and checkEntries must accept every entry before ZipUtils extracts it.
 * Archives whose extracted paths lack "levelname" are removed again and sent to the resource
 * manager. Refresh, a cancelled picker and a return to this screen all recreate it so the lists
 * reload.
 */
package com.welrimex.ymcbox;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.welrimex.ymcbox.Adapter.PagerViewAdapter;
import com.welrimex.ymcbox.Util.ZipUtil;
import com.welrimex.ymcbox.View.Discover.SeedtemFragment;
import com.welrimex.ymcbox.View.ResManager.BackupActivity;
import com.welrimex.ymcbox.View.ResManager.WorldTemFragment;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.leon.lfilepickerlibrary.LFilePicker;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class TemplatesActivity extends AppCompatActivity {
    /**
     * spath keeps the game files directory so each imported file restarts from it, while path is
     * overwritten per file with that file's destination.
     */
    String spath;
    String path;
    /**
     * Request code given to the file picker and matched in onActivityResult to recognise its
     * result.
     */
    final int SELECTOR = 202020201;
    MyApplication application;
    RelativeLayout rootView;
    PagerViewAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_templates);
        Toolbar toolbar = findViewById(R.id.toolbar);
        rootView = findViewById(R.id.rootview);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ViewPager viewPager = findViewById(R.id.viewPager);
        setSupportActionBar(toolbar);
        application = (MyApplication) getApplication();
        application.initOpened();
        path = application.getGameFilesDir();
        adapter = new PagerViewAdapter(getSupportFragmentManager());
        // The tab indexes follow the order fragments are added: 0 is the world templates fragment
        // and 1 the seed templates fragment, which the titles below rely on.
        tabLayout.setupWithViewPager(viewPager);
        adapter.addFragment(new WorldTemFragment());
        adapter.addFragment(new SeedtemFragment());
        viewPager.setAdapter(adapter);
        tabLayout.getTabAt(0).setText(R.string.worldtem);
        tabLayout.getTabAt(1).setText(R.string.seedtemplate);
        path = ((MyApplication)getApplication()).getGameFilesDir();
        spath = ((MyApplication)getApplication()).getGameFilesDir();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Import opens a picker limited to the four archive extensions, starting in Download; its
        // chosen paths come back through onActivityResult.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.refresh:
                recreate();
                break;
            case R.id.backup:
                startActivity(new Intent(TemplatesActivity.this, BackupActivity.class));
                break;
            case R.id.importres:
                new LFilePicker()
                        .withActivity(TemplatesActivity.this)
                        .withRequestCode(SELECTOR)
                        .withFileFilter(new String[]{".mcpack",".mctemplate",".ymc",".ymcback"})
                        .withStartPath(Environment.getExternalStorageDirectory()+"/Download")
                        .start();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.res, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            if (requestCode == SELECTOR){
                if (data != null) {
                    // The picker returns the chosen paths in the "paths" extra. Each one is
                    // imported on its own, and a failure on one does not stop the rest.
                    List<String> list = data.getStringArrayListExtra("paths");
                for (String str:list) {
                    File file = new File(str);
                    // each file starts from the game files directory
                    path = spath;
                    // The extension keeps its dot: "/Download/a.b.mcpack" gives ".mcpack" and a
                    // destination of spath + "/resource_packs/". ".ymc" and ".ymcback" leave the
                    // game files directory itself.
                    String extension = str.substring(str.lastIndexOf("."));
                    switch (extension){
                        case ".mcpack":
                            path = path + "/resource_packs/";
                            break;
                        case ".mctemplate":
                            path = path + "/world_templates/";
                            break;
                    }
                    try {
                        // An archive whose files sit at its root gets a folder named after it.
                        path = ZipUtil.unzipDir(str, path);
                        // Runs before extraction: if any entry would land outside path it throws,
                        // nothing from that archive is unpacked, and the catch below reports the
                        // failure.
                        checkEntries(str, path);
                        // Returns the files it wrote; the text of this list is what the
                        // "levelname" search below inspects.
                        List<File> fileList = ZipUtils.unzipFile(str, path);
                        // An archive counts as a template only if some extracted path contains
                        // "levelname". Otherwise the extracted entries (last first, so a folder is
                        // empty when its turn comes) and then the destination folder are deleted,
                        // folders only when empty, and the user is sent to the resource manager.
                        if (fileList.toString().indexOf("levelname") == -1){
                            for (int i = fileList.size() - 1; i >= 0; i--) {
                                fileList.get(i).delete();
                            }
                            File rf = new File(path);
                            rf.delete();
                            ToastUtils.showShort("不是模板,请前往“资源管理”页面进行导入");
                        }
                        // Recreating reloads both tabs so a newly imported template appears.
                        recreate();
                        Snackbar snackbar = Snackbar.make(rootView,"导入成功", BaseTransientBottomBar.LENGTH_SHORT);
                        snackbar.setAction("关闭", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                snackbar.dismiss();
                            }
                        }).show();
                    } catch (Exception e){
                        Snackbar.make(rootView,"解压失败",BaseTransientBottomBar.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
                }
            }
        } else if (resultCode == RESULT_CANCELED){
            recreate();
        }
    }

    /**
     * Runs when the activity comes back after another screen was on top, e.g. the backup screen,
     * so the lists reflect changes made there.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        recreate();
        application.initOpened();
    }

    /**
     * Throws when any entry's canonical path does not start with the destination's canonical path
     * plus a separator. With destDir "/s/games", the entry "../etc/a" resolves to "/s/etc/a/" and
     * is rejected. A separator is added to both so an entry naming the folder itself passes, while
     * a sibling such as "/s/games2/" fails.
     */
    private static void checkEntries(String zipPath, String destDir) throws IOException {
        String base = new File(destDir).getCanonicalPath() + File.separator;
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                String target = new File(destDir, name).getCanonicalPath() + File.separator;
                if (!target.startsWith(base)) {
                    throw new IOException("Entry outside of target directory: " + name);
                }
            }
        }
    }
}
