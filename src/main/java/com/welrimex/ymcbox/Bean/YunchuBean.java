/*
 * Holds a notice record, made up of four int fields and three string fields, and moves it across
 * Android components as a Parcelable. writeToParcel writes the fields in a fixed sequence of ints
 * and strings. CREATOR reads them back in that exact sequence through the setters into a new
 * instance.
 */
package com.welrimex.ymcbox.Bean;

import android.os.Parcel;
import android.os.Parcelable;

public class YunchuBean implements Parcelable {
    /**
     * This value is written first in the parcel, so it is also the first one read back.
     */
    private int ycTemplate;
    /**
     * 是否必须
     */
    private int must;
    /**
     * 公告内容更新时间
     */
    private int time;
    /**
     * 公告标题
     */
    private String title;
    /**
     * 公告内容
     */
    private String message;
    /**
     * 版本号
     */
    private int versionCode;
    /**
     * 新版本下载连接
     */
    private String url;

    public int getYcTemplate() {
        return ycTemplate;
    }

    public void setYcTemplate(int ycTemplate) {
        this.ycTemplate = ycTemplate;
    }

    public int getMust() {
        return must;
    }

    public void setMust(int must) {
        this.must = must;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    /**
     * The reads mirror writeToParcel type for type: three ints, two strings, one int, one string.
     * Reordering one side would shift every later field onto the wrong value.
     */
    public static final Creator<YunchuBean> CREATOR = new Creator<YunchuBean>() {
        @Override
        public YunchuBean createFromParcel(Parcel in) {
            YunchuBean yunchuBean = new YunchuBean();
            yunchuBean.setYcTemplate(in.readInt());
            yunchuBean.setMust(in.readInt());
            yunchuBean.setTime(in.readInt());
            yunchuBean.setTitle(in.readString());
            yunchuBean.setMessage(in.readString());
            // versionCode sits between the strings, so it must stay after message and before url
            // on both sides.
            yunchuBean.setVersionCode(in.readInt());
            yunchuBean.setUrl(in.readString());
            return yunchuBean;
        }

        @Override
        public YunchuBean[] newArray(int size) {
            return new YunchuBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract that createFromParcel depends on.
        dest.writeInt(this.ycTemplate);
        dest.writeInt(this.must);
        dest.writeInt(this.time);
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeInt(this.versionCode);
        dest.writeString(this.url);
    }
}
