/*
 * Lists the behavior packs inside the opened game folder and opens RespackActivity for the one
 * tapped. onCreateView takes the folder path from MyApplication, scans each subfolder of
 * behavior_packs and parses its manifest.json through ResUtils. It fills two lists kept at the
 * same indices: display items for the adapter and the parsed manifests. The click handler uses
 * that shared index to send the pack's name, icon, path, manifest as JSON and a ".mcaddon" type
 * tag.
 */
package com.welrimex.ymcbox.View.ResManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class AddonFragment extends Fragment {

    private boolean isRoot = true;

    public AddonFragment() {
    }

    public AddonFragment(boolean isRoot) {
        this.isRoot = isRoot;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_res_2, container, false);
        String path = ((MyApplication) getActivity().getApplication()).getOpenedFile();
        path = path + "/behavior_packs";
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        List<Item> list = new ArrayList<>();
        final List<ManifestBean> manifestBeans = new ArrayList<>();

        try {
            // If behavior_packs is missing, listFiles() returns null and the NullPointerException
            // is caught below, leaving the list empty; any other exception also ends the scan but
            // keeps the packs already read.
            for (File file : new File(path).listFiles()) {
                String p = file.getPath();
                // The icon path is built whether or not pack_icon.png exists.
                String icon = p + "/pack_icon.png";
                // Folders without manifest.json are skipped for both lists, so list and
                // manifestBeans keep the same index for each pack.
                if (new File(p + "/manifest.json").exists()) {
                    ManifestBean ma = ResUtils.getManifest(p);
                    list.add(new Item(ma.getHeader().getName(), ma.getHeader().getDescription(), icon, p));
                    manifestBeans.add(ma);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(list, getContext());
        adapter.setClickListener(new BaseRecyclerAdapter.ClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(getActivity(), RespackActivity.class);
                // The adapter position indexes both parallel lists, so the manifest sent matches
                // the tapped row.
                String bean = new Gson().toJson(manifestBeans.get(position));
                intent.putExtra("NAME", list.get(position).getName());
                intent.putExtra("ICON", list.get(position).getIcon());
                intent.putExtra("PATH", list.get(position).getPath());
                intent.putExtra("OBJECT", bean);
                intent.putExtra("TYPE", ".mcaddon");
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        return view;
    }
}
