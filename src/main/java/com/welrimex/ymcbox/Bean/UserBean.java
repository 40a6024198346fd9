/*
 * Wraps one array of UserBeanData and moves it through an Android Parcel: writeToParcel writes it
 * as a typed array, and createFromParcel rebuilds it using UserBeanData.CREATOR.
 */
package com.welrimex.ymcbox.Bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserBean implements Parcelable {

    private UserBeanData[] data;

    public UserBeanData[] getData() {
        return data;
    }

    public void setData(UserBeanData[] data) {
        this.data = data;
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparcelling, so its name
     * and modifiers must stay as they are.
     */
    public static final Parcelable.Creator<UserBean> CREATOR = new Parcelable.Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel in) {
            UserBean userBean = new UserBean();
            userBean.data = in.createTypedArray(UserBeanData.CREATOR);
            return userBean;
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(this.data,flags);
    }
}
