/*
 * Pairs a key with an NBT tag and that tag's type, which the constructor reads from the tag, so
 * passing a null tag makes the constructor throw.
 */
package com.welrimex.ymcbox.Bean;

import com.flowpowered.nbt.Tag;
import com.flowpowered.nbt.TagType;

public class NbtMapBean {
    boolean aBoolean;
    String key;
    Tag<?> value;
    TagType type;

    public NbtMapBean(String key, Tag<?> value) {
        this.key = key;
        this.value = value;
        this.type = value.getType();
    }

    public String getKey() {
        return this.key;
    }

    public TagType getType() {
        return this.type;
    }

    public Tag<?> getValue() {
        return this.value;
    }

    public void setaBoolean(boolean aBoolean) {
        this.aBoolean = aBoolean;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setType(TagType type) {
        this.type = type;
    }

    /**
     * Does not update type; call setType as well when the new tag has a different type.
     */
    public void setValue(Tag<?> value) {
        this.value = value;
    }
}
