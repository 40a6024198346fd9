/*
 * Shows the game's maps, add-ons, resource packs and skin packs as four pager tabs, and imports
 * archives the user picks into the game folder. The options menu opens a one-file picker, whose
 * result comes back to onActivityResult under the SELECTOR request code. There the file's suffix
 * chooses a target folder, every zip entry is checked to stay inside that folder before anything
 * is extracted, and skin packs found inside the archive are moved to skin_packs. The fields path,
 * dpath and spath carry the import target, the development copy folder and the unchanged game
 * folder between these steps. After an import, a cancel or a restart, the activity recreates
 * itself so the tabs are rebuilt.
 */
package com.welrimex.ymcbox;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.welrimex.ymcbox.Adapter.PagerViewAdapter;
import com.welrimex.ymcbox.Bean.ManifestBean;
import com.welrimex.ymcbox.Util.ResUtils;
import com.welrimex.ymcbox.Util.ZipUtil;
import com.welrimex.ymcbox.View.ResManager.AddonFragment;
import com.welrimex.ymcbox.View.ResManager.BackupActivity;
import com.welrimex.ymcbox.View.ResManager.MapFragment;
import com.welrimex.ymcbox.View.ResManager.ResFragment;
import com.welrimex.ymcbox.View.ResManager.SkinpacksFragment;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.leon.lfilepickerlibrary.LFilePicker;
import com.pgyer.pgyersdk.PgyerSDKManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ResActivity extends AppCompatActivity {
    PagerViewAdapter adapter;
    MyApplication application;
    String path;
    String dpath;
    String spath;
    RelativeLayout rootView;
    /**
     * Request code that onActivityResult matches the picker's result against.
     */
    final int SELECTOR = 202020201;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_res);
        Toolbar toolbar = findViewById(R.id.toolbar);
        FloatingActionButton add = findViewById(R.id.add);
        rootView = findViewById(R.id.rootview);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ViewPager viewPager = findViewById(R.id.viewPager);
        setSupportActionBar(toolbar);
        application = (MyApplication) getApplication();
        // Resets the shared opened path to the game folder before the tabs are created.
        application.initOpened();
        path = application.getGameFilesDir();
        adapter = new PagerViewAdapter(getSupportFragmentManager());
        tabLayout.setupWithViewPager(viewPager);
        // The order of addFragment calls must match the titles set by index below: 0 maps, 1
        // add-ons, 2 resources, 3 skin packs.
        adapter.addFragment(new MapFragment());
        adapter.addFragment(new AddonFragment());
        adapter.addFragment(new ResFragment());
        adapter.addFragment(new SkinpacksFragment());
        viewPager.setAdapter(adapter);
        Objects.requireNonNull(tabLayout.getTabAt(0)).setText(R.string.map);
        tabLayout.getTabAt(1).setText(R.string.addon);
        tabLayout.getTabAt(2).setText(R.string.res);
        Objects.requireNonNull(tabLayout.getTabAt(3)).setText("皮肤包");
        // spath keeps the game folder unchanged. path and dpath are reset from it before each
        // import.
        spath = dpath = application.getGameFilesDir();
        // The create-from-template button is hidden, so the dialog it opens shows only if this
        // visibility is changed.
        add.setVisibility(View.GONE);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ResActivity.this);
                builder.setTitle("从模板创建世界");
                @SuppressLint("InflateParams") View inflate = getLayoutInflater().inflate(R.layout.view_createres, null, false);
                // Lists the world_templates subfolders that contain a manifest.json and labels
                // each choice with the header name from its manifest. A manifest that fails to
                // read is reported and left out of filesList.
                File[] ls = new File(path + "/world_templates").listFiles();
                String[] nameList = new String[ls.length];
                List<File> filesList = new ArrayList<>();
                for (int i = 0; i < ls.length; i++) {
                    File file = ls[i];
                    String fullPath = file.getPath();
                    File manifestFile = new File(fullPath + "/manifest.json");
                    if (manifestFile.exists()) {
                        try {
                            ManifestBean manifest = ResUtils.getManifest(fullPath);
                            filesList.add(file);
                            nameList[i] = manifest.getHeader().getName();
                        } catch (IOException e) {
                            PgyerSDKManager.reportException(e);
                            e.printStackTrace();
                        }
                    }
                }
                builder.setSingleChoiceItems(nameList, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing an item only shows the template folder's name in a toast.
                        ToastUtils.showShort(filesList.get(which).getName());
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The picker allows one file, starts in Download and filters to the game archive
            // suffixes. The chosen paths come back in the "paths" extra.
            case R.id.importres:
                new LFilePicker()
                        .withActivity(ResActivity.this)
                        .withRequestCode(SELECTOR)
                        .withMaxNum(1)
                        .withFileFilter(new String[]{".mcworld", ".mcaddon", ".mcpack", ".ymc", ".ymcback"})
                        .withStartPath(Environment.getExternalStorageDirectory() + "/Download")
                        .start();
                break;
            case R.id.backup:
                Intent i = new Intent(ResActivity.this, BackupActivity.class);
                startActivity(i);
                break;
            case R.id.refresh:
                // recreate() rebuilds the activity together with its tabs.
                recreate();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //加载菜单文件
        getMenuInflater().inflate(R.menu.res, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker also recreates the activity. Other result codes do nothing.
        switch (resultCode) {
            case RESULT_OK: {
                switch (requestCode) {
                    case SELECTOR:
                        if (data != null) {
                            ArrayList<String> list = data.getStringArrayListExtra("paths");
                            for (String filePath : list) {
                                // Each import starts again from the game folder, also after a
                                // failed one that left its suffixes behind.
                                path = dpath = spath;
                                // The suffix picks the target folders. For
                                // /sdcard/Download/Sky.mcpack the suffix is ".mcpack", so path
                                // becomes <game>/resource_packs/ and dpath becomes
                                // <game>/development_resource_packs/. .ymc, .ymcback and unknown
                                // suffixes keep both at the game folder, which later skips the
                                // development copy.
                                String suff = filePath.substring(filePath.lastIndexOf("."));
                                switch (suff) {
                                    case ".mcworld":
                                        path = path + "/minecraftWorlds/";
                                        break;
                                    case ".mcaddon":
                                        path = path + "/behavior_packs/";
                                        dpath = dpath + "/development_behavior_packs/";
                                        break;
                                    case ".mcpack":
                                        path = path + "/resource_packs/";
                                        dpath = dpath + "/development_resource_packs/";
                                        break;
                                    case ".ymc":
                                    case ".ymcback":
                                    default:
                                }
                                try {
                                    List<String> zipList = ZipUtils.getFilesPath(filePath);
                                    File bpath = null;
                                    boolean flag = false;
                                    // When the file path contains "mcpack" and the entry list
                                    // mentions skins.json, the target switches to skin_packs. flag
                                    // is set so the move loop below leaves the extracted folders
                                    // where they are.
                                    if (filePath.indexOf("mcpack") != -1 && zipList.toString().indexOf("skins.json") != -1) {
                                        path = spath + "/skin_packs/";
                                        flag = true;
                                    }
                                    // 世界文件或包文件在压缩包根目录时，解压到以文件名命名的目录；
                                    // files inside a top folder already have a folder of their own.
                                    if (ZipUtil.filesAtRoot(zipList)) {
                                        String fileName = new File(filePath).getName();
                                        // Example: a Sky.mcpack with files at its root extracts
                                        // into .../resource_packs/Sky. Only the text from the last
                                        // dot onward is dropped from the name.
                                        File wPath = new File(path, fileName.substring(0, fileName.lastIndexOf(".")));
                                        wPath.mkdirs();
                                        path = wPath.getPath();
                                    }
                                    // Every entry is checked before unzipping, so one entry that
                                    // resolves outside the target aborts the whole import with
                                    // nothing extracted.
                                    for (String entryName : zipList) {
                                        if (!isInsideDir(path, entryName)) {
                                            throw new IOException("Invalid zip entry: " + entryName);
                                        }
                                    }
                                    List<File> files = ZipUtils.unzipFile(filePath, path);
                                    // A skins.json found inside an extracted directory moves that
                                    // directory to skin_packs/<its name>. The original is deleted
                                    // only when the copy reports success. i = 0 restarts the scan, and flag
                                    // stops the move from repeating.
                                    for (int i = 0; i < files.size(); i++) {
                                        File extracted = files.get(i);
                                        // An archive without folder entries lists only files, so a
                                        // file below the extraction folder stands for its folder.
                                        if (!extracted.isDirectory() && !extracted.getParentFile().equals(new File(path))) {
                                            extracted = extracted.getParentFile();
                                        }
                                        if (extracted.isDirectory()) {
                                            for (File child : extracted.listFiles()) {
                                                if (child.getName().contains("skins.json") & !flag) {
                                                    // The move also changes path, so later parent checks
                                                    // in this loop compare against skin_packs.
                                                    path = spath + "/skin_packs/";
                                                    bpath = extracted;
                                                    if (FileUtils.copy(bpath, new File(path, bpath.getName()))) {
                                                        FileUtils.delete(bpath);
                                                    }
                                                    i = 0;
                                                    flag = true;
                                                }
                                            }
                                        }
                                    }
                                    // Only .mcaddon and .mcpack set dpath apart from spath, so
                                    // only those archives are copied unchanged into their
                                    // development folder under their own file name. This includes
                                    // an .mcpack that was routed to skin_packs.
                                    if (!dpath.equals(spath)) {
                                        FileUtils.copy(new File(filePath), new File(dpath, new File(filePath).getName()));
                                    }
                                    // Recreates the activity so the tabs show the new content,
                                    // then confirms with a snackbar that can be dismissed.
                                    recreate();
                                    Snackbar snackbar = Snackbar.make(rootView, "导入成功", Snackbar.LENGTH_SHORT);
                                    snackbar.setAction("关闭", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            snackbar.dismiss();
                                        }
                                    });
                                    snackbar.show();
                                } catch (Exception e) {
                                    // Any failure, including a rejected entry, is reported to the
                                    // crash SDK and shown as an extraction failure. The loop then
                                    // carries on with the next picked path.
                                    PgyerSDKManager.reportException(e);
                                    Snackbar.make(rootView, "解压失败", Snackbar.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                }
                break;
            }
            case RESULT_CANCELED: {
                recreate();
                break;
            }

        }
    }


    /**
     * Coming back from another screen, such as BackupActivity, rebuilds the tabs and resets the
     * opened path.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        recreate();
        application.initOpened();
    }

    /**
     * Resolves both paths canonically, which removes "." and ".." segments and follows links. It
     * then requires the target to equal the base or to start with the base plus a separator. With
     * base /g/res, the entry "Sky/a.png" passes and "../x" resolves to /g/x and fails. A sibling
     * such as /g/resX also fails because of the separator. An IOException from resolving a path
     * reaches the import's catch block.
     */
    private static boolean isInsideDir(String baseDir, String entryName) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(baseDir, entryName).getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }
}
