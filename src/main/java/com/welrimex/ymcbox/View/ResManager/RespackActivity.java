package com.welrimex.ymcbox.View.ResManager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welrimex.ymcbox.Bean.ManifestBean;
import com.welrimex.ymcbox.R;
import com.welrimex.ymcbox.Util.ZipUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.leon.lfilepickerlibrary.LFilePicker;
import com.simple.spiderman.SpiderMan;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Screen for one pack or template folder. The extras NAME, ICON, PATH, OBJECT (the manifest as
 * JSON) and TYPE (the archive extension, e.g. ".mcpack") come from the list that opened it. It
 * shows the pack and offers export and delete.
 */
public class RespackActivity extends AppCompatActivity {
    String path, name, type;
    ProgressBar progressBar;
    final int PACKFILE = 20200002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_respack);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView imageView = findViewById(R.id.img);
        TextView description = findViewById(R.id.description);
        Button pack = findViewById(R.id.pack);
        Button delete = findViewById(R.id.delete);
        progressBar = findViewById(R.id.progressBar);
        Intent intent = getIntent();
        name = intent.getStringExtra("NAME");
        path = intent.getStringExtra("PATH");
        type = intent.getStringExtra("TYPE");
        String icon = intent.getStringExtra("ICON");
        ManifestBean manifestBean = new Gson().fromJson(intent.getStringExtra("OBJECT"), ManifestBean.class);
        toolbar.setTitle(name);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The icon may be absent (null, or a path that does not exist).
        if (icon != null && new File(icon).exists()) Glide.with(this)
                .load(icon)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
        if (manifestBean != null && manifestBean.getHeader() != null) {
            description.setText(manifestBean.getHeader().getDescription());
        }
        pack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                // The picker starts in Download rather than inside the pack, so the archive does
                // not end up in the pack it was made from.
                new LFilePicker()
                        .withActivity(RespackActivity.this)
                        .withTitle("选择导出位置")
                        .withChooseMode(false)
                        .withStartPath(Environment.getExternalStorageDirectory() + "/Download")
                        .withRequestCode(PACKFILE)
                        .start();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(RespackActivity.this)
                        .setTitle("确定要删除吗？")
                        .setMessage("删掉就永远没了喔")
                        .setPositiveButton("删了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    // The list screens rebuild when they come back, so the pack
                                    // disappears from them.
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
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PACKFILE) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The picked "path" is a folder; the archive is named after the pack, e.g.
            // "MyPack.mcpack".
            String tarfile = data.getStringExtra("path") + "/" + name + type;
            try {
                ZipUtil.zipFile(path, tarfile);
                Toast.makeText(this, "已导出至：" + tarfile, Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                SpiderMan.show(e);
            }
        }
    }
}
