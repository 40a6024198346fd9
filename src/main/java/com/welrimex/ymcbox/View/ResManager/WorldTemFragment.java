/*
 * Lists the templates in world_templates under the game files directory and creates that folder if
 * it is absent. Each subfolder with a manifest.json becomes an Item whose icon is its
 * world_icon.jpeg. Its ManifestBean is kept in a parallel list at the same index. A tap opens
 * RespackActivity with the row's name, icon and path, the manifest as Gson JSON, and ".mctemplate"
 * as the export type.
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
 * Lists the world template folders under the game files directory and opens one in
 * RespackActivity when it is tapped.
 */
public class WorldTemFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_res_2, container, false);
        MyApplication myApplication = (MyApplication) getActivity().getApplication();
        File folder = new File(myApplication.getGameFilesDir() + "/world_templates");
        // Creates the folder on first run so the listing below finds an existing directory.
        folder.mkdirs();
        // listFiles still returns null if mkdirs failed or the path is a file; that case falls
        // back to an empty array.
        File[] files = folder.listFiles();
        if (files == null) {
            files = new File[0];
        }
        final List<Item> list = new ArrayList<>();
        final List<ManifestBean> manifestBeanList = new ArrayList<>();
        for (File file : files) {
            String p = file.getPath();
            if (new File(p + "/manifest.json").exists()) {
                try {
                    ManifestBean manifestBean = ResUtils.getManifest(p);
                    // The icon path is stored whether or not world_icon.jpeg exists;
                    // RespackActivity checks that it exists before loading it.
                    list.add(new Item(manifestBean.getHeader().getName(), manifestBean.getHeader().getDescription(), p + "/world_icon.jpeg", p));
                    // Both lists grow only after the manifest and its header have been read, so
                    // positions stay aligned. A template whose manifest cannot be parsed or has no
                    // header is left out.
                    manifestBeanList.add(manifestBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        RecyclerView recyclerview = view.findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(list, getContext());
        adapter.setClickListener(new BaseRecyclerAdapter.ClickListener() {
            @Override
            public void onClick(int i) {
                Intent intent = new Intent(getActivity(), RespackActivity.class);
                intent.putExtra("NAME", list.get(i).getName());
                intent.putExtra("ICON", list.get(i).getIcon());
                intent.putExtra("PATH", list.get(i).getPath());
                intent.putExtra("OBJECT", new Gson().toJson(manifestBeanList.get(i)));
                // This makes the export name, for example "MyWorld.mctemplate" for a template
                // named MyWorld.
                intent.putExtra("TYPE", ".mctemplate");
                startActivity(intent);
            }
        });
        recyclerview.setAdapter(adapter);
        return view;
    }
}
