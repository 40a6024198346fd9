/*
 * Holds the title of one website category and carries it through a Parcel by writing and reading
 * that single string, so the object can travel in an Intent or Bundle.
 */
package com.welrimex.ymcbox.Bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One category of the online tool websites.
 */
public class ToolWebsitesBeanType implements Parcelable {
    private String title;

    public String getTitle() {
        return title;
    }

    /**
     * createFromParcel builds a fresh object and reads back the one string written by
     * writeToParcel; a null title written stays null.
     */
    public static final Creator<ToolWebsitesBeanType> CREATOR = new Creator<ToolWebsitesBeanType>() {
        @Override
        public ToolWebsitesBeanType createFromParcel(Parcel in) {
            ToolWebsitesBeanType type = new ToolWebsitesBeanType();
            type.title = in.readString();
            return type;
        }

        @Override
        public ToolWebsitesBeanType[] newArray(int size) {
            return new ToolWebsitesBeanType[size];
        }
    };

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
    }
}
