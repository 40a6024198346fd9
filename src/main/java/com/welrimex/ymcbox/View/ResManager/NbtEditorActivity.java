/*
 * Sets up a toolbar whose navigation button closes the screen, and a list backed by MapListAdapter
 * over a LevelDat for the file in the WORLD extra. The activity never reads or writes the file
 * itself; it only builds the LevelDat and hands it to the adapter.
 */
package com.welrimex.ymcbox.View.ResManager;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ymcbox.Adapter.MapListAdapter;
import com.welrimex.ymcbox.Bean.LevelDat;
import com.welrimex.ymcbox.R;

import java.io.File;

/**
 * Editor for the top-level values of the level.dat whose path arrives in the "WORLD" extra. Each
 * row saves the file itself.
 */
public class NbtEditorActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nbt_editor);
        Toolbar toolbar = findViewById(R.id.toolbar);
        RecyclerView list = findViewById(R.id.list);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // WORLD must be present: a missing extra gives null, and new File(null) throws
        // NullPointerException.
        String world = getIntent().getStringExtra("WORLD");
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new MapListAdapter(new LevelDat(new File(world))));
    }
}
