/*
 * Holds one user's account record as string fields plus a banned flag, so Android can pass it
 * between components as a Parcelable. The setters fill the fields. writeToParcel flattens them in
 * a fixed order, and CREATOR builds a fresh instance by reading them back in that same order. The
 * two sequences must therefore change together.
 */
package com.welrimex.ymcbox.Bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserBeanData implements Parcelable {
    private String qq;
    private String xboxid;
    private String password;
    private String nickname;
    private String id;
    /**
     * banned is the only field that is not a string. It travels through the parcel as a single
     * byte, not as a string.
     */
    private boolean banned;
    private String title;
    private String username;
    private String comments;
    private String discussion;
    private String money;
    private String star;
    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getXboxid() {
        return xboxid;
    }

    public void setXboxid(String xboxid) {
        this.xboxid = xboxid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean getBanned() {
        return banned;
    }

    public void setBanned(boolean banned) {
        this.banned = banned;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDiscussion() {
        return discussion;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getComments() {
        return comments;
    }

    public void setDiscussion(String discussion) {
        this.discussion = discussion;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }
    public void setMoney(String money) {
        this.money = money;
    }
    public String getMoney() {
        return money;
    }


    /**
     * Android's Parcel machinery finds this field only under the exact public static name CREATOR.
     * Each read goes through a setter into a brand-new object.
     */
    public static final Parcelable.Creator<UserBeanData> CREATOR = new Parcelable.Creator<UserBeanData>(){
        @Override
        public UserBeanData createFromParcel(Parcel in) {
            UserBeanData data = new UserBeanData();
            data.setQq(in.readString());
            data.setXboxid(in.readString());
            data.setPassword(in.readString());
            data.setNickname(in.readString());
            data.setId(in.readString());
            // Any nonzero byte reads back as true. writeToParcel writes 1 for true and 0 for
            // false.
            data.setBanned(in.readByte() != 0);
            data.setTitle(in.readString());
            data.setUsername(in.readString());
            // Discussion is read before comments, matching writeToParcel. Both are strings, so
            // swapping either side would silently put each value into the other field.
            data.setDiscussion(in.readString());
            data.setComments(in.readString());
            data.setStar(in.readString());
            // Money is the last value on both sides. A new field must be appended in the same
            // place in writeToParcel and here.
            data.setMoney(in.readString());
            return data;
        }

        @Override
        public UserBeanData[] newArray(int size) {
            // The slots start as null, and the parcel framework fills them.
            return new UserBeanData[size];
        }
    };


    @Override
    public int describeContents() {
        // 0 declares that the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(qq);
        dest.writeString(xboxid);
        dest.writeString(password);
        dest.writeString(nickname);
        dest.writeString(id);
        dest.writeByte(banned ? (byte) 1 : 0);
        dest.writeString(title);
        dest.writeString(username);
        dest.writeString(discussion);
        dest.writeString(comments);
        dest.writeString(star);
        dest.writeString(money);
    }
}
