/*
 * Backs up chosen game folders into timestamped zip files and restores archives listed from the
 * backup folders. onCreate resolves the game data root from preferences and lists every file in
 * the auto and all backup folders as rows. The start button zips the checked folders into the all
 * folder. Tapping a row picks an extract target from the extension found in its path. Both
 * handlers read the shared path field, which is set before either listener is attached.
 */
package com.welrimex.ymcbox.View.ResManager;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ymcbox.Adapter.BaseRecyclerAdapter;
import com.welrimex.ymcbox.Bean.Item;
import com.welrimex.ymcbox.R;
import com.welrimex.ymcbox.Util.ZipUtil;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.simple.spiderman.SpiderMan;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BackupActivity extends AppCompatActivity {

    /**
     * path ends with a slash, so folder names such as minecraftWorlds are appended directly.
     */
    String path,allBackupPath,autoBackupPath;
    List<Item> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        Toolbar toolbar = findViewById(R.id.toolbar);
        CheckBox world = findViewById(R.id.world);
        CheckBox addon = findViewById(R.id.addon);
        CheckBox resource = findViewById(R.id.resource);
        Button start = findViewById(R.id.start);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(items,true,BackupActivity.this);
        path = Environment.getExternalStorageDirectory().getPath();
        allBackupPath= Environment.getExternalStorageDirectory()+"/backups/ymcbox/all/";
        autoBackupPath = Environment.getExternalStorageDirectory()+"/backups/ymcbox/auto/";
        setSupportActionBar(toolbar);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Only "old" selects the com.mojang folder at the storage root; any other value, including
        // the default "new", uses the app-specific data folder of the stored package name, default
        // com.mojang.minecraftpe.
        if (sharedPreferences.getString("path", "new").equals("old")) {
            path = path+"/games/com.mojang/";
        } else {
            path = path + "/Android/data/" + sharedPreferences.getString("packagename", "com.mojang.minecraftpe") + "/files/games/com.mojang/";
        }
        File[] allBackups = new File(allBackupPath).listFiles();
        File[] autoBackups = new File(autoBackupPath).listFiles();
        // listFiles() returns null when a folder does not exist yet
        if (allBackups == null) {
            allBackups = new File[0];
        }
        if (autoBackups == null) {
            autoBackups = new File[0];
        }

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Folders are added in the order worlds, behavior packs, resource packs, only for
                // the boxes that are checked.
                List<File>files = new ArrayList<>();
                if (world.isChecked()){
                    files.add(new File(path+"minecraftWorlds"));
                }
                if (addon.isChecked()){
                    files.add(new File(path+"behavior_packs"));
                }
                if (resource.isChecked()){
                    files.add(new File(path+"resource_packs"));
                }
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

                try {
                    // The pattern yyyyMMddHHmmss gives a 14-digit name, so names sort in time
                    // order. createNewFile throws IOException if the all folder does not exist,
                    // and that error is shown through SpiderMan.
                    File file = new File(allBackupPath+TimeUtils.getNowString(format)+".zip");
                    file.createNewFile();
                    // The boolean from zipFiles alone chooses the success or failure toast.
                    ToastUtils.showShort(ZipUtils.zipFiles(files,file) ? "备份成功" : "备份失败");
                } catch (IOException e) {
                   SpiderMan.show(e);
                }

            }
        });

        // Rows list auto backups first, then manual ones, each with its last-modified time
        // formatted as its description and no icon.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
        for (File file : autoBackups) {
            Item item = new Item(file.getName(), format.format(FileUtils.getFileLastModified(file)), null, file.getPath());
            items.add(item);
        }
        for (File file : allBackups) {
            Item item = new Item(file.getName(), format.format(FileUtils.getFileLastModified(file)), null, file.getPath());
            items.add(item);
        }

        adapter.setClickListener(new BaseRecyclerAdapter.ClickListener() {
            @Override
            public void onClick(int position) {
                try {
                    String filepath = items.get(position).getPath();
                    // indexOf matches the extension anywhere in the path, not only at the end.
                    // Tests run in order .mcworld, .mcaddon, .mcpack, then .back or .zip; a file
                    // such as ".../all/x.zip" matches only the last test.
                    if (filepath.indexOf(".mcworld") != -1) {
                        // The extract folder comes from ZipUtil.unzipDir, given the archive and
                        // the matching category folder.
                        ZipUtils.unzipFile(filepath, ZipUtil.unzipDir(filepath, path + "minecraftWorlds"));
                    } else if (filepath.indexOf(".mcaddon") != -1) {
                        ZipUtils.unzipFile(filepath, ZipUtil.unzipDir(filepath, path + "behavior_packs"));
                    } else if (filepath.indexOf(".mcpack") != -1) {
                        ZipUtils.unzipFile(filepath, ZipUtil.unzipDir(filepath, path + "resource_packs"));
                    } else if (filepath.indexOf(".back")!=-1||filepath.indexOf(".zip")!=-1){
                        // Archives made by the start button hold the category folders at their top
                        // level, so extracting into the data root puts them back in place.
                        ZipUtils.unzipFile(filepath, path);
                    }else {
                        ToastUtils.make().show("格式错误");
                    // Returning here skips the restored message for unknown types.
                    return;
                    }
                    ToastUtils.showShort("已恢复");
                } catch (IOException e) {
                    SpiderMan.show(e);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Home closes the screen, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
