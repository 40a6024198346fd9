/*
 * Lists the resource packs in the opened world's resource_packs folder and opens RespackActivity
 * for the one tapped. onCreateView gets the world folder from MyApplication.getOpenedFile(), keeps
 * each subfolder that has a manifest.json, and fills two parallel lists: Items for the adapter and
 * the parsed ManifestBeans. A tap sends that Item's name, icon and path, plus its bean as Gson
 * JSON, to RespackActivity.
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

public class ResFragment extends Fragment {
    private boolean isRoot = true;
    /**
     * A no-argument constructor is needed so that Android can re-create the fragment. It leaves
     * isRoot at true.
     */
    public ResFragment(){}
    public ResFragment(boolean isRoot){
        this.isRoot=isRoot;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_res_3,container,false);
        // The opened world must already be set in MyApplication when the view is built.
        String path = ((MyApplication)getActivity().getApplication()).getOpenedFile()+"/resource_packs";
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        final List<Item> list = new ArrayList<>();
        final List<ManifestBean> beanList = new ArrayList<>();
            // Any exception here, such as listFiles returning null for a missing folder or a
            // failed manifest read, is printed. The list keeps whatever was added before it.
            try {
                for (File dir : new File(path).listFiles()){
                 String respath = dir.getPath();
                    String iconpath = respath+"/pack_icon.png";
                    // Folders without manifest.json are skipped. Because an Item and its bean are
                    // always added together, the same index refers to the same pack in both lists.
                    if (new File(respath+"/manifest.json").exists()){
                        ManifestBean bean = ResUtils.getManifest(respath);
                        list.add(new Item(bean.getHeader().getName(),bean.getHeader().getDescription(),iconpath,respath));
                        beanList.add(bean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(list,getContext());
        adapter.setClickListener(new BaseRecyclerAdapter.ClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(getActivity(), RespackActivity.class);
                Gson gson = new Gson();
                // The adapter position indexes both lists, so each tap sends the manifest that
                // belongs to the row.
                String object = gson.toJson(beanList.get(position));
                intent.putExtra("NAME",list.get(position).getName());
                intent.putExtra("ICON",list.get(position).getIcon());
                intent.putExtra("PATH",list.get(position).getPath());
                intent.putExtra("OBJECT",object);
                intent.putExtra("TYPE",".mcpack");
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        return view;
    }


}
