/*
 * Binds Item rows into a RecyclerView using a layout chosen per instance, with an optional delete
 * button per row and a search filter. A query has the form of name text, then "[TYPE:]", then a
 * type word. The filter builds filItem from item, and publishResults switches the adapter into
 * filtered mode, after which getItemCount and onBindViewHolder read filItem. Deleting a row
 * removes its file from disk and its entry from item, then rebinds every row. Row clicks go to the
 * ClickListener given to setClickListener, along with the position the row was bound at.
 */
package com.welrimex.ymcbox.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ymcbox.Bean.Item;
import com.welrimex.ymcbox.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Adapter over a list of Item rows with a layout chosen per instance. Searching fills filItem, and
 * the rows and their count come from it once a filter has published.
 */
public class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseRecyclerAdapter.ViewHolder> implements Filterable{
    /**
     * The constructors replace this with the caller's own list, not a copy, so the removal made
     * after a delete also shows in the caller's list.
     */
    List<Item> item=new ArrayList<>();
    int itemlayout=R.layout.item_res;
    Context context;
    boolean hide=false;
    private ClickListener listener;
    int n=2;
    /**
     * Only publishResults sets this, to true, and nothing sets it back, so after the first search
     * the adapter keeps reading filItem.
     */
    boolean filt=false;
    /**
     * Starts as the same list object as item, so both hold the same rows until a search assigns a
     * new list.
     */
    public List<Item> filItem=item;
    private boolean deleteable=false;

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView description;
        ImageView icon;
        ImageButton delete;
        RelativeLayout item;
        TextView type;

        public ViewHolder(View itemView){
            super(itemView);
            name=itemView.findViewById(R.id.name);
            description=itemView.findViewById(R.id.description);
            icon=itemView.findViewById(R.id.icon);
            item=itemView.findViewById(R.id.itemview);
            delete=itemView.findViewById(R.id.delete);
            // The type view is looked up only for the website_list layout and stays null for other
            // layouts; onBindViewHolder reads it under the same check.
            if (itemlayout==R.layout.website_list) {
                type=itemView.findViewById(R.id.type);
            }
        }
    }

    public BaseRecyclerAdapter(List<Item> item, int itemlayout,Context context){
        this.item=item;
        this.filItem=item;
        this.itemlayout=itemlayout;
        this.context=context;
    }

    /**
     * Uses the default item_res layout and leaves deleteable false.
     */
    public BaseRecyclerAdapter(List<Item>item, Context context){
        this.item=item;
        this.filItem=item;
        this.context=context;
    }

    public BaseRecyclerAdapter(List<Item>item, boolean deleteable, Context context){
        this.item=item;
        this.filItem=item;
        this.deleteable=deleteable;
        this.context=context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(itemlayout, viewGroup,false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final Item entry;
        // The size check sends a position past the end of filItem to item instead; for example,
        // with 3 filtered entries, position 3 reads the fourth entry of item.
        if (filt&&filItem.size()>=position+1){
            entry=filItem.get(position);
        }else {
            entry=item.get(position);
        }
        // A reused row view may have been hidden by a delete, so each bind shows it again.
        holder.item.setVisibility(View.VISIBLE);
        holder.name.setText(entry.getName());
        holder.description.setText(entry.getDescription());
        if (itemlayout==R.layout.website_list) {
            holder.type.setText(entry.getPath());
        }
        if (deleteable) {
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The path is read from the row's own entry, filtered or not.
                    final File file=new File(entry.getPath());
                    new AlertDialog.Builder(context).setTitle("确定要删除吗").setMessage("删了就永远没了哦").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // After confirmation the file is deleted, the row view is hidden and
                            // the entry is removed from item. The rows are bound again so each
                            // keeps the position it now has.
                            file.delete();
                            holder.item.setVisibility(View.GONE);
                            item.remove(entry);
                            notifyDataSetChanged();
                        }
                    }).setNegativeButton("取消",null).create().show();
                }
            });
        }
        if (entry.getIcon()!=null) {
            holder.icon.setVisibility(View.VISIBLE);
            // A string containing both "http" and "://" is loaded as a URL with Glide's automatic
            // disk cache. Any other string is treated as a file path and loaded only if the file
            // exists, skipping both the memory cache and the disk cache, so each bind reads the
            // file again.
            if (entry.getIcon().contains("http") && entry.getIcon().contains("://")){
                Glide.with(context).load(entry.getIcon()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.icon);
            } else if (new File(entry.getIcon()).exists()){
                Glide.with(context).load(entry.getIcon()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.icon);
            }
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the position captured when the row was bound. The notifyDataSetChanged
                // after a delete rebinds the rows, so the captured positions stay current.
                listener.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return filt ? filItem.size() : item.size();
    }

    public int getN(){
        return n;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence inputStr) {
                // For the query "sky[TYPE:]x", the name part is "sky" and type is "x". With no
                // "[TYPE:]" in the query, substringAfterLast returns "", so type is empty.
                String word=inputStr.toString();
                String type= StringUtils.substringAfterLast(word,"[TYPE:]");
                if (word.isEmpty()&&type.equals("全部")){
                    filItem=item;
                } else {
                    List<Item> filteredList = new ArrayList<>();
                    for (Item item:item){
                        // Matching ignores case for the name part only. An empty type is contained
                        // in every path, so for a query without "[TYPE:]" only the name test
                        // decides.
                        if (item.getName().toLowerCase().contains(StringUtils.substringBefore(word,"[TYPE:]").toLowerCase())&(item.getPath().contains(type)||type.contains("全部"))) {
                            filteredList.add(item);
                        }
                    }
                    filItem=filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filItem;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
				// Filter runs performFiltering off the main thread and publishResults on it, so
				// the list swap and the rebind happen on the UI thread.
				filt=true;
                filItem = (ArrayList<Item>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public void setClickListener(ClickListener listener){
        this.listener=listener;
    }

    public interface ClickListener{
        public void onClick(int position);
    }

}
