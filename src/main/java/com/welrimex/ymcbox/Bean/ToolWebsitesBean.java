/*
 * Holds an array of website entries, an enable flag and an array of type entries, and moves them
 * across Android Parcels. writeToParcel writes website, then enable as one byte, then type, and
 * createFromParcel reads them back in that same order. Any new field must therefore be added at
 * the same position in both methods.
 */
package com.welrimex.ymcbox.Bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ToolWebsitesBean implements Parcelable {

    private ToolWebsitesBeanWebsite[] website;
    private boolean enable;
    private ToolWebsitesBeanType[] type;

    public ToolWebsitesBeanWebsite[] getWebsite() {
        return website;
    }

    public void setWebsite(ToolWebsitesBeanWebsite[] website) {
        this.website = website;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public ToolWebsitesBeanType[] getType() {
        return type;
    }

    public void setType(ToolWebsitesBeanType[] type) {
        this.type = type;
    }

    public static final Creator<ToolWebsitesBean> CREATOR = new Creator<ToolWebsitesBean>() {
        @Override
        public ToolWebsitesBean createFromParcel(Parcel in) {
            ToolWebsitesBean toolWebsitesBean = new ToolWebsitesBean();
            toolWebsitesBean.website = in.createTypedArray(ToolWebsitesBeanWebsite.CREATOR);
            // Any nonzero byte reads as true, and writeToParcel only ever writes 1 or 0.
            toolWebsitesBean.enable = in.readByte() != 0;
            toolWebsitesBean.type = in.createTypedArray(ToolWebsitesBeanType.CREATOR);
            return toolWebsitesBean;
        }

        @Override
        public ToolWebsitesBean[] newArray(int size) {
            return new ToolWebsitesBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no file descriptors or other special objects are flattened into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(this.website,flags);
        dest.writeByte(this.enable ? (byte) 1 : (byte) 0);
        dest.writeTypedArray(this.type,flags);
    }
}
