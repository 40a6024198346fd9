/*
 * Builds the world list each time the view is created. Every subfolder of minecraftWorlds that has
 * a level.dat is read through LevelDat and MapUtils into an Item with a description and the
 * world_icon.jpeg path, and BaseRecyclerAdapter shows the items. The list and the adapter share
 * positions, so list.get(position) is the tapped world. That world's folder goes to MapActivity in
 * the PATH extra.
 */
package com.welrimex.ymcbox.View.ResManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ymcbox.Adapter.BaseRecyclerAdapter;
import com.welrimex.ymcbox.Bean.Item;
import com.welrimex.ymcbox.Bean.LevelDat;
import com.welrimex.ymcbox.MyApplication;
import com.welrimex.ymcbox.R;
import com.welrimex.ymcbox.Util.MapUtils;
import com.flowpowered.nbt.CompoundMap;
import com.flowpowered.nbt.IntTag;
import com.flowpowered.nbt.LongTag;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the worlds in the minecraftWorlds folder of the opened folder and opens MapActivity for the
 * tapped one.
 */
public class MapFragment extends Fragment {

    public MapFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_res_2, container, false);
        String path = ((MyApplication) getActivity().getApplication()).getOpenedFile() + "/minecraftWorlds";
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        final List<Item> list = new ArrayList<>();
        // A missing folder, or a path that is not a directory, makes listFiles return null, and
        // the list stays empty.
        File[] files = new File(path).listFiles();
        if (files == null) {
            files = new File[0];
        }
        for (File dir : files) {
            String p = dir.getPath();
            File level = new File(p + "/level.dat");
            // Folders without level.dat, and plain files, are skipped without an error.
            if (!level.exists()) {
                continue;
            }
            // A world whose level.dat or levelname.txt cannot be read is left out; the others
            // still show.
            try {
                LevelDat levelDat = new LevelDat(level);
                levelDat.read();
                CompoundMap map = levelDat.getRootTag().getValue();
                // The GameType, Difficulty and RandomSeed tags are cast to IntTag, IntTag and
                // LongTag. A tag of another type throws ClassCastException, which the catch below
                // handles, so only that world is dropped.
                levelDat.setInfo((IntTag) map.get("GameType"), (IntTag) map.get("Difficulty"), (LongTag) map.get("RandomSeed"));
                levelDat.setInfoDescription();
                String name = MapUtils.getName(p);
                // Without levelname.txt the folder name stands in for the world name.
                list.add(new Item(name == null ? dir.getName() : name, levelDat.getDescription(), p + "/world_icon.jpeg", p));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(list, getContext());
        adapter.setClickListener(new BaseRecyclerAdapter.ClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(getActivity(), MapActivity.class);
                // PATH is the world folder, not its level.dat.
                intent.putExtra("PATH", list.get(position).getPath());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        return view;
    }
}
