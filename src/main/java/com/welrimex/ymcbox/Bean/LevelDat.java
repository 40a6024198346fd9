/*
 * Loads a world's level file, whose first 8 bytes are a header and whose remainder is uncompressed
 * little-endian NBT, and keeps the header and root compound in memory. read must run before save:
 * it fills both the header bytes and rootTag, which save writes back after patching the header's
 * length field to the new NBT size. setInfo turns game-type and difficulty codes into labels, and
 * setInfoDescription joins them with the seed into one display string.
 */
package com.welrimex.ymcbox.Bean;

import com.flowpowered.nbt.CompoundMap;
import com.flowpowered.nbt.CompoundTag;
import com.flowpowered.nbt.DoubleTag;
import com.flowpowered.nbt.FloatTag;
import com.flowpowered.nbt.IntTag;
import com.flowpowered.nbt.ListTag;
import com.flowpowered.nbt.LongTag;
import com.flowpowered.nbt.Tag;
import com.flowpowered.nbt.stream.NBTInputStream;
import com.flowpowered.nbt.stream.NBTOutputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class LevelDat {
    private String description;
    private String difficulty;
    private String gameType;
    /**
     * read and save always use this file; changing path through setPath does not change where data
     * is read or written.
     */
    private File file;
    private String path;
    long randomSeed;
    private CompoundTag rootTag;
    /**
     * Keeps the 8-byte header from read() so that save() can write it back with the new length.
     */
    private byte[] bytes;

    public LevelDat(File file) {
        this.file = file;
        this.path = file.getPath();
        this.rootTag = null;
        bytes = new byte[8];
    }

    public CompoundTag getRootTag() {
        return rootTag;
    }

    public boolean read() {
        BufferedInputStream bufferedInputStream = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(this.file);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            // Consumes the header so that the NBT stream starts at the root tag; the false
            // argument selects uncompressed input.
            bufferedInputStream.read(bytes, 0, 8);
            NBTInputStream nbtInputStream = new NBTInputStream(bufferedInputStream, false, ByteOrder.LITTLE_ENDIAN);
            // The root must be a compound; any other tag type throws here, and read then returns
            // false.
            this.rootTag = (CompoundTag) unswap(nbtInputStream.readTag());
            bufferedInputStream.close();
            return true;
        } catch (Exception e) {
            try {
                // If the FileInputStream could not be opened, the stream is still null and the
                // exception from this call is absorbed by the inner catch.
                bufferedInputStream.close();
            } catch (Exception e2) {
                // ignore
            }
            e.printStackTrace();
            return false;
        }
    }

    /**
     * flow-nbt 1.0.0 reverses the bytes of little-endian floats and doubles twice when it reads them
     * (its writing is right), so they are reversed once more here, at any depth.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Tag<?> unswap(Tag<?> tag) {
        if (tag instanceof FloatTag) {
            // Example: a value whose raw bits read as 0x3F800000 becomes 0x0000803F after the
            // reversal.
            return new FloatTag(tag.getName(), Float.intBitsToFloat(Integer.reverseBytes(Float.floatToRawIntBits(((FloatTag) tag).getValue()))));
        } else if (tag instanceof DoubleTag) {
            return new DoubleTag(tag.getName(), Double.longBitsToDouble(Long.reverseBytes(Double.doubleToRawLongBits(((DoubleTag) tag).getValue()))));
        } else if (tag instanceof CompoundTag) {
            CompoundMap map = ((CompoundTag) tag).getValue();
            // Iterates over a copy because put replaces entries in the same map, by name, while
            // the loop runs.
            for (Tag<?> child : new ArrayList<>(map.values())) {
                map.put(unswap(child));
            }
        } else if (tag instanceof ListTag) {
            List<Tag<?>> items = new ArrayList<>();
            for (Tag<?> item : ((ListTag<?>) tag).getValue()) {
                items.add(unswap(item));
            }
            // Lists are rebuilt rather than changed in place, keeping the original element type
            // and order.
            return new ListTag(tag.getName(), ((ListTag) tag).getElementType(), items);
        }
        return tag;
    }

    public boolean save() {
        try {
            // The NBT data is written to memory first, so a tag that fails to write leaves the
            // file as it was.
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            NBTOutputStream nbtOutputStream = new NBTOutputStream(payload, false, ByteOrder.LITTLE_ENDIAN);
            nbtOutputStream.writeTag(this.rootTag);
            nbtOutputStream.close();
            // the header's second int is the length of the NBT data that follows it
            ByteBuffer.wrap(bytes, 4, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(payload.size());
            try (FileOutputStream fileOutputStream = new FileOutputStream(this.file)) {
                fileOutputStream.write(bytes, 0, 8);
                payload.writeTo(fileOutputStream);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Game type 0 to 2 becomes the Chinese label for survival, creative or adventure, and
     * difficulty 0 to 3 becomes peaceful, easy, normal or hard; any other code leaves that field
     * as it was, which is null on first use.
     */
    public void setInfo(IntTag gameType, IntTag difficulty, LongTag randomSeed) {
        switch (gameType.getValue()) {
            case 0:
                this.gameType = "生存";
                break;
            case 1:
                this.gameType = "创造";
                break;
            case 2:
                this.gameType = "冒险";
                break;
        }
        switch (difficulty.getValue()) {
            case 0:
                this.difficulty = "和平";
                break;
            case 1:
                this.difficulty = "简单";
                break;
            case 2:
                this.difficulty = "普通";
                break;
            case 3:
                this.difficulty = "困难";
                break;
        }
        this.randomSeed = randomSeed.getValue();
    }

    public void setInfoDescription() {
        // Call this after setInfo: creative, normal and seed 42 give "创造 - 普通 - 42", while calling
        // it first gives "null - null - 0".
        this.description = this.gameType + " - " + this.difficulty + " - " + this.randomSeed;
    }

    public String getDescription() {
        return this.description;
    }

    public String backup(String savePath) {
        return null;
    }
}
