/*
 * Lists the seed templates found under the game files directory and opens one in RespackActivity
 * when it is tapped. onCreateView scans each entry of seed_templates for a manifest.json and
 * parses it with ResUtils. It then fills two lists in step: one of Items shown by the adapter and
 * one of parsed manifests. A click uses the same position in both lists to build the intent.
 */
package com.welrimex.ymcbox.View.Discover;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ymcbox.Adapter.BaseRecyclerAdapter;
import com.welrimex.ymcbox.Bean.Item;
import com.welrimex.ymcbox.Bean.ManifestBean;
import com.welrimex.ymcbox.MyApplication;
import com.welrimex.ymcbox.R;
import com.welrimex.ymcbox.Util.ResUtils;
import com.welrimex.ymcbox.View.ResManager.RespackActivity;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SeedtemFragment extends Fragment {

    /**
     * Created over mList, the list that the folder scan then fills.
     */
    BaseRecyclerAdapter adapter;
    RecyclerView recyclerview;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_res_2,container,false);
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getActivity());
        String path = Environment.getExternalStorageDirectory().getPath();
        MyApplication myApplication = (MyApplication)this.getActivity().getApplication();
        String gameFilesDir = myApplication.getGameFilesDir();
        String packpath = null;
        // Either value of the "path" preference gives gameFilesDir + "/seed_templates".
        if (sharedPreferences.getString("path","new").equals("old")){
            packpath = gameFilesDir+"/seed_templates";
        }else{
            packpath = gameFilesDir+"/seed_templates";
        }

        recyclerview = view.findViewById(R.id.recyclerview);
        List<Item> mList = new ArrayList<Item>();
        adapter = new BaseRecyclerAdapter(mList,getContext());
        adapter.notifyDataSetChanged();

        File folder = new File(packpath);
        // Creates the folder when it is missing, so a fresh install lists nothing instead of
        // reading a nonexistent path.
        folder.mkdirs();
        File[]files = folder.listFiles();
        // listFiles() returns null when the directory cannot be read
        if (files == null) {
            files = new File[0];
        }

        List<ManifestBean>manifestBeanList = new ArrayList<>();
        for (File file : files){
            String templatePath = file.getPath();
            String iconpath = templatePath + "/world_icon.jpeg";
            // Only entries holding a manifest.json are listed; plain files and folders without one
            // are skipped.
            File mf = new File(templatePath + "/manifest.json");
            if (mf.exists()){
                ManifestBean manifestBean = null;
                try {
                    // The Item and the manifest are added together only after parsing succeeds, so
                    // an IOException adds to neither list and positions stay aligned. The icon
                    // path is built without checking that world_icon.jpeg exists.
                    manifestBean = ResUtils.getManifest(templatePath);
                    Item item = new Item(manifestBean.getHeader().getName(),manifestBean.getHeader().getDescription(),iconpath,templatePath);
                    mList.add(item);
                    manifestBeanList.add(manifestBean);
                } catch (IOException e) {
                    e.printStackTrace();

                }

            }

        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        recyclerview.setLayoutManager(layoutManager);
        // Attached after the scan, so the adapter shows the already-filled mList.
        recyclerview.setAdapter(adapter);

        // Position i indexes both mList and manifestBeanList. The manifest goes to RespackActivity
        // as Gson JSON with the name, icon, path and the ".mctemplate" type.
        adapter.setClickListener(new BaseRecyclerAdapter.ClickListener() {
            @Override
            public void onClick(int i) {
                Intent intent = new Intent(getActivity(), RespackActivity.class);
                String json = new Gson().toJson(manifestBeanList.get(i));
                intent.putExtra("NAME", mList.get(i).getName());
                intent.putExtra("ICON", mList.get(i).getIcon());
                intent.putExtra("PATH", mList.get(i).getPath());
                intent.putExtra("OBJECT", json);
                intent.putExtra("TYPE", ".mctemplate");
                startActivity(intent);
            }
        });

        return view;
    }
}
