/*
 * Lists the top-level tags of a LevelDat root compound as editable rows showing key, value and
 * type, and writes edits back to the file. The constructor reads the file once and keeps the
 * root's CompoundMap, which every row's save button edits in place. A save parses the typed text
 * according to the tag's type, puts a new tag under the same key into that shared map, and then
 * calls levelDat.save(). mapList holds the NbtMapBean rows built in the constructor, one for each
 * entry of the root map.
 */
package com.welrimex.ymcbox.Adapter;

import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ymcbox.Bean.LevelDat;
import com.welrimex.ymcbox.Bean.NbtMapBean;
import com.welrimex.ymcbox.R;
import com.blankj.utilcode.util.ToastUtils;
import com.flowpowered.nbt.ByteTag;
import com.flowpowered.nbt.CompoundMap;
import com.flowpowered.nbt.FloatTag;
import com.flowpowered.nbt.IntTag;
import com.flowpowered.nbt.LongTag;
import com.flowpowered.nbt.StringTag;
import com.flowpowered.nbt.Tag;
import com.flowpowered.nbt.TagType;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MapListAdapter extends RecyclerView.Adapter<MapListAdapter.ViewHolder> {
    List<NbtMapBean> mapList=new ArrayList<>();
    LevelDat levelDat;
    /**
     * The root compound's live map, shared by all rows. Putting a tag with an existing name
     * replaces the tag stored under that key.
     */
    CompoundMap map;

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView key,type;
        EditText value;
        LinearLayout item;
        ImageButton save;
        /**
         * The EditText's original key listener, kept so that a reused row can be made editable
         * again after it showed a read-only type.
         */
        KeyListener keyListener;

        public ViewHolder(View itemView){
            super(itemView);
            key=itemView.findViewById(R.id.key);
            value=itemView.findViewById(R.id.value);
            type=itemView.findViewById(R.id.type);
            item=itemView.findViewById(R.id.itemview);
            save=itemView.findViewById(R.id.save);
            keyListener=value.getKeyListener();
        }
    }

    public MapListAdapter(LevelDat levelDat){
        this.levelDat=levelDat;
        // The file is read only here. Each later save writes from the map taken from this read.
        levelDat.read();
        map=levelDat.getRootTag().getValue();
        // One row for each top-level entry, in the map's iteration order.
        for (Map.Entry<String,Tag<?>> entry:map.entrySet()) {
            NbtMapBean nbtMapBean=new NbtMapBean(entry.getKey(),entry.getValue());
            if (!(nbtMapBean.getType().equals(TagType.TAG_END))||!(nbtMapBean.getType().equals(TagType.TAG_COMPOUND))) {
                mapList.add(nbtMapBean);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.editableitem, viewGroup,false);
        MapListAdapter.ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int i) {
        final NbtMapBean nbtMapBean=mapList.get(i);
        holder.key.setText(nbtMapBean.getKey());
        // The row shows the tag value's toString. For example, an int tag holding 5 shows "5", and
        // this is the same text that a save parses back.
        String valueText=nbtMapBean.getValue().getValue().toString();
        holder.value.setText(valueText);
        final TagType type=nbtMapBean.getType();
        // Drops everything up to the first "TAG_" in the type name. A name without that prefix
        // would show as empty text, because substringAfter returns "" when the separator is
        // missing.
        String typeName= StringUtils.substringAfter(type.getTypeName(),"TAG_");
        holder.type.setText(typeName);
        // Compound and list rows get no save button (their text form does not parse back), and
        // removing the key listener makes their value text read-only. A reused row view gets both
        // back for the other types.
        boolean readOnly=type.getId()==TagType.TAG_COMPOUND.getId()||type.getId()==TagType.TAG_LIST.getId();
        holder.save.setVisibility(readOnly?View.GONE:View.VISIBLE);
        holder.value.setKeyListener(readOnly?null:holder.keyListener);
        holder.save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gson gson=new Gson();
                gson.toJson(nbtMapBean);
                // Text that does not parse for the tag's type throws NumberFormatException here,
                // before put runs. The user is told, and neither the map nor the file changes.
                String str=holder.value.getText().toString();
                try {
                    if (type.getId()==TagType.TAG_INT.getId()) {
                        map.put(new IntTag(nbtMapBean.getKey(), Integer.parseInt(str)));
                        levelDat.getRootTag();
                        // Each save writes the whole file again after a single entry has changed.
                        levelDat.save();
                    } else if (type.getId()==TagType.TAG_BYTE.getId()) {
                        // Byte.parseByte accepts only -128 to 127, so typing "300" on a byte row
                        // throws NumberFormatException and shows the toast.
                        map.put(new ByteTag(nbtMapBean.getKey(), Byte.parseByte(str)));
                        levelDat.getRootTag();
                        levelDat.save();
                    } else if (type.getId()==TagType.TAG_LONG.getId()) {
                        map.put(new LongTag(nbtMapBean.getKey(), Long.parseLong(str)));
                        levelDat.getRootTag();
                        levelDat.save();
                    } else if (type.getId()==TagType.TAG_FLOAT.getId()) {
                        map.put(new FloatTag(nbtMapBean.getKey(), Float.parseFloat(str)));
                        levelDat.getRootTag();
                        levelDat.save();
                    } else if (type.getId()==TagType.TAG_STRING.getId()) {
                        // String text is stored exactly as typed with no parsing, so this branch
                        // cannot reach the catch.
                        map.put(new StringTag(nbtMapBean.getKey(), str));
                        levelDat.getRootTag();
                        levelDat.save();
                    }
                } catch (NumberFormatException e) {
                    ToastUtils.showShort("格式错误");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mapList.size();
    }
}
