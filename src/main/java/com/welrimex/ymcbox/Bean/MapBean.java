/*
 * Carries what a world list needs about one world: its path, name, icon path and the LevelDat it
 * was read from, plus labels and a description built from game type, difficulty and seed. The
 * two-argument constructor stores only path and levelDat; the other fields stay null or 0 until
 * their setters run, and setInfo must run before setInfoDescription for the description to show
 * real values.
 */
package com.welrimex.ymcbox.Bean;

import com.flowpowered.nbt.IntTag;
import com.flowpowered.nbt.LongTag;

public class MapBean {
    private String description;
    private String difficulty;
    private String gameType;
    private String worldIcon;
    private LevelDat levelDat;
    private String path;
    long randomSeed;
    private String worldName;

    public String getDescription() {
        return this.description;
    }

    public String getDifficulty() {
        return this.difficulty;
    }

    public String getGameType() {
        return this.gameType;
    }

    /**
     * getIcon and getWorldIcon return the same field, as do getName and getWorldName.
     */
    public String getIcon() {
        return this.worldIcon;
    }

    public LevelDat getLevelDat() {
        return this.levelDat;
    }

    public String getName() {
        return this.worldName;
    }

    public String getPath() {
        return this.path;
    }

    public long getRandomSeed() {
        return this.randomSeed;
    }

    public String getWorldIcon() {
        return this.worldIcon;
    }

    public String getWorldName() {
        return this.worldName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String iconPath) {
        this.worldIcon = iconPath;
    }

    /**
     * Same mapping as in LevelDat: a game-type code outside 0 to 2 or a difficulty code outside 0
     * to 3 leaves the old label in place.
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
        // For survival, peaceful and seed 7 this gives "生存 - 和平 - 7".
        this.description = this.gameType + " - " + this.difficulty + " - " + this.randomSeed;
    }

    public void setLevelDat(LevelDat levelDat) {
        this.levelDat = levelDat;
    }

    public MapBean(String path, LevelDat levelDat) {
        setPath(path);
        setLevelDat(levelDat);
    }

    public MapBean() {
    }

    public void setName(String worldName) {
        this.worldName = worldName;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
