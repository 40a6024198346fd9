/*
 * Shows forum groups as rows, each with its group name above a nested two-column grid of that
 * group's sub-forums. Every bind creates a new SubForumListAdapter over the group's forum list and
 * a new GridLayoutManager for the row's inner RecyclerView. A reused row view therefore drops the
 * previous group's grid. The application object is passed through to the sub-adapter, which builds
 * icon URLs from it.
 */
package com.welrimex.ymcbox.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ymcbox.Bean.ForumListBean;
import com.welrimex.ymcbox.MyApplication;
import com.welrimex.ymcbox.R;

import java.util.ArrayList;
import java.util.List;

public class ForumListAdapter extends RecyclerView.Adapter<ForumListAdapter.ViewHolder> {

    Context context;
    List<ForumListBean.Data> items=new ArrayList<>();
    int itemLayoutID=R.layout.forum_list;
    MyApplication application;
    int count;
    private ForumListAdapter.ClickListener listener;

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView nameView,gnameView;
        RecyclerView  recyclerview;

        ViewHolder(View itemView){
            super(itemView);
            gnameView =itemView.findViewById(R.id.gname);
            // The inner list that each bind fills with a grid of sub-forums.
            recyclerview=itemView.findViewById(R.id.recyclerview);
        }
    }

    /**
     * The list is kept by reference, so the row count follows whatever the caller's list holds at
     * each layout pass.
     */
    public ForumListAdapter(Context context, List<ForumListBean.Data> items, int itemLayoutID,MyApplication application){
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
        holder.gnameView.setText(items.get(i).getBigname());
        // The sub-rows always use forum_list2, whatever layout was given for the group rows.
        final SubForumListAdapter subForumListAdapter=new SubForumListAdapter(context,items.get(i).getForumList(),R.layout.forum_list2,application);
        holder.recyclerview.setAdapter(subForumListAdapter);
        // Two columns per group grid. The layout manager is replaced together with the adapter on
        // every bind.
        GridLayoutManager layoutManager = new GridLayoutManager(context,2);
        holder.recyclerview.setLayoutManager(layoutManager);
    }

    @NonNull
    @Override
    public ForumListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(itemLayoutID, viewGroup,false);
        ForumListAdapter.ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public void setClickListener(ForumListAdapter.ClickListener listener){
        this.listener=listener;
    }

    public interface ClickListener{
        public void onClick(int i);
    }
}
