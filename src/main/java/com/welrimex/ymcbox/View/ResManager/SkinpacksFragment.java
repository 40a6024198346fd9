/*
 * Scans skin_packs under the opened folder each time the view is built. It reads each subfolder's
 * manifest.json through ResUtils into an Item row and keeps the parsed ManifestBean in a parallel
 * list. A tap sends RespackActivity the row's name, icon and path, the manifest serialized back to
 * JSON with Gson, and the ".mcpack" extension.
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
import com.welrimex.ymcbox.Bean.ManifestBean;
import com.welrimex.ymcbox.MyApplication;
import com.welrimex.ymcbox.R;
import com.welrimex.ymcbox.Util.ResUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the skin packs under the opened folder and opens RespackActivity for the tapped one.
 */
public class SkinpacksFragment extends Fragment {

    public SkinpacksFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_res_2, container, false);
        String path = ((MyApplication) getActivity().getApplication()).getOpenedFile() + "/skin_packs";
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        final List<Item> list = new ArrayList<>();
        final List<ManifestBean> manifestBeans = new ArrayList<>();
        File[] files = new File(path).listFiles();
        // A missing skin_packs folder makes listFiles return null, and the empty array then yields
        // an empty list.
        if (files == null) {
            files = new File[0];
        }
        for (File file : files) {
            String p = file.getPath();
            // Only entries that hold a manifest.json become rows.
            if (new File(p + "/manifest.json").exists()) {
                try {
                    ManifestBean ma = ResUtils.getManifest(p);
                    // Skin packs often have no pack_icon.png; getIcon then gives null, which
                    // hides the icon.
                    list.add(new Item(ma.getHeader().getName(), ma.getHeader().getDescription(), ResUtils.getIcon(p), p));
                    // list and manifestBeans are appended together, after every call that can
                    // throw, so index i in one matches index i in the other. A manifest that fails
                    // to load or lacks a header adds to neither.
                    manifestBeans.add(ma);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(list, getContext());
        adapter.setClickListener(new BaseRecyclerAdapter.ClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(getActivity(), RespackActivity.class);
                intent.putExtra("NAME", list.get(position).getName());
                intent.putExtra("ICON", list.get(position).getIcon());
                intent.putExtra("PATH", list.get(position).getPath());
                // The manifest travels as JSON text, and RespackActivity parses it back with Gson
                // into a ManifestBean.
                intent.putExtra("OBJECT", new Gson().toJson(manifestBeans.get(position)));
                // The extension becomes the suffix of the exported archive.
                intent.putExtra("TYPE", ".mcpack");
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        return view;
    }
}
