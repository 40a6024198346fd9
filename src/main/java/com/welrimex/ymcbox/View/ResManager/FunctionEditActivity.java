/*
 * Edits one .mcfunction file, given by the PATH extra, in a highlighting TextEditor, with rename,
 * delete and copy-to-behavior-pack actions. onCreate loads the file and wires the buttons. The
 * pack button starts LFilePicker with request code PACKFILE, and onActivityResult copies the file
 * into the chosen pack's functions folder. The options menu saves, undoes and redoes. The fields
 * path and name hold the current file for the save and copy steps; the local file is captured by
 * the rename and delete listeners.
 */
package com.welrimex.ymcbox.View.ResManager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;

import com.welrimex.ymcbox.MyApplication;
import com.welrimex.ymcbox.R;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dream.highlighteditor.editor.TextEditor;
import com.dream.highlighteditor.view.SymbolView;
import com.leon.lfilepickerlibrary.LFilePicker;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class FunctionEditActivity extends AppCompatActivity {

    String path, fileType, name, icon;
    private TextEditor content_edit;
    boolean isFullscreen = false;
    private CardView infoCard;
    private Toolbar toolbar;
    private SymbolView sv;
    ProgressBar progressBar;
    /**
     * Request code for the pack-folder picker, matched in onActivityResult.
     */
    private static final int PACKFILE = 20200003;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_edit);
        toolbar = findViewById(R.id.toolbar);
        content_edit = findViewById(R.id.textEditor);
        infoCard = findViewById(R.id.infocard);
        Button editname = findViewById(R.id.editname);
        Button delete = findViewById(R.id.delete);
        Button pack = findViewById(R.id.pack);
        progressBar = findViewById(R.id.progressBar);

        setSupportActionBar(toolbar);
        PreferenceManager.getDefaultSharedPreferences(this);
        Intent intent = getIntent();
        path = intent.getStringExtra("PATH");
        // Listeners capture this File, so rename and delete act on the path the screen was opened
        // with.
        File file = new File(path);
        name = file.getName();

        setTitle(name);

        initEditor();
        content_edit.setOpenedFile(path);

        content_edit.open(path);

        editname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText editText = new EditText(FunctionEditActivity.this);
                editText.setHint("输入新名称");
                // The prefilled text drops the extension: "tick.mcfunction" becomes "tick".
                editText.setText(StringUtils.substringBefore(name, ".mcfunction"));
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Editor text is written to the current path before any rename, so edits
                        // move with the file.
                        content_edit.save(path);
                        String n = editText.getText().toString();
                        // name still includes ".mcfunction", so the unchanged prefilled "tick"
                        // differs from "tick.mcfunction" and still leads to a rename to the same
                        // path.
                        if (!n.isEmpty() && !n.equals(name)) {
                            // The new path swaps the file name for the input:
                            // "/a/b/old.mcfunction" with "new" gives "/a/b/new.mcfunction".
                            File newFile = new File(StringUtils.substringBeforeLast(file.getPath(), file.getName()) + n + ".mcfunction");
                            file.renameTo(newFile);
                            name = n;
                            path = file.getPath();
                            // The screen closes after the rename, whatever renameTo returns.
                            finish();
                        }
                    }
                };
                AlertDialog alertDialog = new AlertDialog.Builder(FunctionEditActivity.this).setTitle("编辑名称").setView(editText).setPositiveButton("确定", listener).setNegativeButton("取消", null).create();
                alertDialog.show();
            }
        });

        pack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens in the behavior_packs folder of the world opened in
                // MyApplication.
                String startPath = ((MyApplication) getApplication()).getOpenedFile();
                startPath = startPath + "/behavior_packs";
                // The spinner is hidden only in onActivityResult, on an OK result that carries
                // data.
                progressBar.setVisibility(View.VISIBLE);
                new LFilePicker()
                        .withActivity(FunctionEditActivity.this)
                        .withTitle("选择要装载此函数的行为包路径")
                        .withChooseMode(false)
                        .withStartPath(startPath)
                        .withRequestCode(PACKFILE)
                        .start();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(FunctionEditActivity.this).setTitle("确定要删除吗？")
                        .setMessage("删掉就永远没了喔").setPositiveButton("删了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The delete result picks the toast, and the screen closes only
                                // when deletion succeeds.
                                if (file.delete()) {
                                    ToastUtils.showShort("已删除");
                                    FunctionEditActivity.this.finish();
                                } else
                                    ToastUtils.showShort("删除失败");
                            }
                        }).setNegativeButton("算了", null).create();
                dialog.show();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == PACKFILE) {
                // Target is the picked folder plus functions and the file name:
                // ".../behavior_packs/mypack" gives ".../mypack/functions/tick.mcfunction".
                String copypath = data.getStringExtra("path") + "/functions/" + name;
                // Copies the file on disk, so editor text not yet saved is left out of the copy.
                FileUtils.copy(path, copypath);
                progressBar.setVisibility(View.GONE);
                ToastUtils.showShort("装载成功");
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Editor text is read up front for the empty check on save.
        String content = content_edit.getText().toString();
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.save:
                // Empty text blocks saving, so the file is never overwritten with nothing from
                // this menu.
                if (content.isEmpty()) {
                    ToastUtils.showShort("不能为空");
                } else {
                    content_edit.save(path);
                    ToastUtils.showShort("保存成功");
                }
                break;
            case R.id.undo:
                content_edit.undo();
                break;
            case R.id.redo:
                content_edit.redo();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editcode_action, menu);
        // Returning true makes the inflated save, undo and redo menu show.
        return true;

    }

    private void initEditor() {
        content_edit.requestFocus();
        View contentView = this.getWindow().getDecorView();
        // The symbol bar is attached to the window's decor view, so it shows across the whole
        // screen.
        sv = new SymbolView(this, contentView);
        sv.setVisible(true);
        sv.setOnSymbolViewClick(new SymbolView.OnSymbolViewClick() {

            @Override
            public void onClick(View view, String symbol) {
                if (symbol.equals("→")) {
                    content_edit.paste("\t");//箭头符号插入制表符
                } else
                    content_edit.paste(symbol);
            }
        });
    }

    /**
     * Puts the text on the system clipboard as plain text labeled "title".
     */
    private void copyData(String content) {
        ClipboardManager cm = (ClipboardManager) getSystemService(
                Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("title", content);
        cm.setPrimaryClip(clipData);
    }

}
