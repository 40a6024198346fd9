/*
 * Holds the five strings of one navigation website and carries them through a Parcel.
 * writeToParcel and the CREATOR must handle the fields in one and the same order: title,
 * description, icon, type, url.
 */
package com.welrimex.ymcbox.Bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One online tool website of the navigation list. type is the title of its category.
 */
public class ToolWebsitesBeanWebsite implements Parcelable {
    private String title;
    private String description;
    private String icon;
    private String type;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Parcel strings are read by position with no key. A new field has to go at the same spot in
     * both createFromParcel and writeToParcel, or every later field shifts into the wrong member.
     */
    public static final Creator<ToolWebsitesBeanWebsite> CREATOR = new Creator<ToolWebsitesBeanWebsite>() {
        @Override
        public ToolWebsitesBeanWebsite createFromParcel(Parcel in) {
            // Same order as writeToParcel.
            ToolWebsitesBeanWebsite website = new ToolWebsitesBeanWebsite();
            website.title = in.readString();
            website.description = in.readString();
            website.icon = in.readString();
            website.type = in.readString();
            website.url = in.readString();
            return website;
        }

        @Override
        public ToolWebsitesBeanWebsite[] newArray(int size) {
            return new ToolWebsitesBeanWebsite[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(icon);
        dest.writeString(type);
        dest.writeString(url);
    }
}
