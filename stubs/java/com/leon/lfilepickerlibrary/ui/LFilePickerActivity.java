// Stand-in for LFilePicker (com.leon.lfilepickerlibrary): the picker screen. It lists "..", the
// folders and the files that match the filter; files are checked, folders are opened. "选择"
// returns RESULT_OK with "paths" (the checked files) and "path" (the folder shown).
package com.leon.lfilepickerlibrary.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LFilePickerActivity extends Activity {
    public static final String EXTRA_MAX_NUM = "maxNum";
    public static final String EXTRA_FILTER = "fileFilter";
    public static final String EXTRA_START_PATH = "startPath";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CHOOSE_MODE = "chooseMode";

    private int maxNum;
    private String[] filter;
    private boolean chooseMode;
    private String title;
    private File current;
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private TextView header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        maxNum = intent.getIntExtra(EXTRA_MAX_NUM, 0);
        filter = intent.getStringArrayExtra(EXTRA_FILTER);
        chooseMode = intent.getBooleanExtra(EXTRA_CHOOSE_MODE, true);
        title = intent.getStringExtra(EXTRA_TITLE);
        String start = intent.getStringExtra(EXTRA_START_PATH);
        current = start != null ? new File(start) : Environment.getExternalStorageDirectory();
        if (title != null) {
            setTitle(title);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        header = new TextView(this);
        header.setPadding(24, 24, 24, 24);
        root.addView(header);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onEntryClick(position));
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button choose = new Button(this);
        choose.setText("选择");
        choose.setOnClickListener(v -> choose());
        root.addView(choose, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        show(current);
    }

    private void show(File dir) {
        current = dir;
        header.setText(title != null ? title + "\n" + dir.getPath() : dir.getPath());
        entries.clear();
        List<File> folders = new ArrayList<>();
        List<File> files = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            for (File f : children) {
                if (f.isDirectory()) {
                    folders.add(f);
                } else if (chooseMode && matches(f.getName())) {
                    files.add(f);
                }
            }
        }
        if (dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
        }
        entries.addAll(folders);
        entries.addAll(files);
        // Setting the adapter again clears the choices and drops the old rows, so no row keeps the
        // tick that the tap on a folder gave it.
        listView.setAdapter(adapter);
        adapter.clear();
        for (int i = 0; i < entries.size(); i++) {
            File f = entries.get(i);
            adapter.add(i == 0 && dir.getParentFile() != null ? ".." : f.isDirectory() ? f.getName() + "/" : f.getName());
        }
    }

    private boolean matches(String name) {
        if (filter == null || filter.length == 0) {
            return true;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        for (String suffix : filter) {
            if (lower.endsWith(suffix.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private void onEntryClick(int position) {
        File f = entries.get(position);
        if (f.isDirectory()) {
            show(f);
        } else if (maxNum > 0 && listView.getCheckedItemCount() > maxNum) {
            listView.setItemChecked(position, false);
            Toast.makeText(this, "最多可选择" + maxNum + "个文件", Toast.LENGTH_SHORT).show();
        }
    }

    private void choose() {
        ArrayList<String> paths = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < entries.size(); i++) {
            if (checked.get(i) && entries.get(i).isFile()) {
                paths.add(entries.get(i).getAbsolutePath());
            }
        }
        if (chooseMode && paths.isEmpty()) {
            Toast.makeText(this, "请选择文件", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent result = new Intent();
        result.putStringArrayListExtra("paths", paths);
        result.putExtra("path", current.getAbsolutePath());
        setResult(RESULT_OK, result);
        finish();
    }
}
