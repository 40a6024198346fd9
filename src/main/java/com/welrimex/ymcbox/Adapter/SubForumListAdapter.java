/*
 * Fills one group's grid of sub-forums, with each cell showing a forum name and its icon.
 * ForumListAdapter creates a new instance of this adapter for each group row it binds. Each bind
 * here builds the icon URL by joining the application's base URL, a fixed attachment path and the
 * forum's icon field, then hands that URL to Glide.
 */
package com.welrimex.ymcbox.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ymcbox.Bean.ForumListBean;
import com.welrimex.ymcbox.MyApplication;
import com.welrimex.ymcbox.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class SubForumListAdapter extends RecyclerView.Adapter<SubForumListAdapter.ViewHolder> {

    Context context;
    List<ForumListBean.Data.ForumList> items=new ArrayList<>();
    /**
     * The constructor always replaces this default with the layout the caller passes in.
     */
    int itemLayoutID=R.layout.forum_list2;
    MyApplication application;
    int count;

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView nameView;
        ImageView icon;

        ViewHolder(View itemView){
            super(itemView);
            nameView =itemView.findViewById(R.id.name);
            icon=itemView.findViewById(R.id.icon);
        }
    }

    /**
     * The list is kept by reference and is not copied.
     */
    public SubForumListAdapter(Context context, List<ForumListBean.Data.ForumList> items, int itemLayoutID,MyApplication application){
        this.context=context;
        this.items=items;
        this.itemLayoutID=itemLayoutID;
        this.application=application;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int i) {
        final ForumListBean.Data.ForumList data=items.get(i);
        holder.nameView.setText(data.getName());
        // With base B and icon value I, the URL is B + "data/attachment/common/" + I, so B needs
        // its trailing slash for the path to join correctly.
        String iUrl=application.getMc3fUrl()+"data/attachment/common/"+data.getIcon();
        // Glide cancels any earlier request aimed at this ImageView, so a reused cell does not end
        // up showing the previous forum's icon.
        Glide.with(context).load(iUrl).into(holder.icon);
    }

    @NonNull
    @Override
    public SubForumListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup,int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(itemLayoutID, viewGroup,false);
        SubForumListAdapter.ViewHolder holder = new ViewHolder(view);
        return holder;
    }

}
