// Stand-in for material-about-library (com.danielstone.materialaboutlibrary): ready-made items.
package com.danielstone.materialaboutlibrary;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.danielstone.materialaboutlibrary.items.MaterialAboutActionItem;
import com.danielstone.materialaboutlibrary.items.MaterialAboutTitleItem;
import com.danielstone.materialaboutlibrary.model.MaterialAboutCard;
import com.danielstone.materialaboutlibrary.util.OpenSourceLicense;

public class ConvenienceBuilder {

    /** The app's label and launcher icon. */
    public static MaterialAboutTitleItem createAppTitleItem(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = context.getApplicationInfo();
        return new MaterialAboutTitleItem(pm.getApplicationLabel(info), info.loadIcon(pm));
    }

    /** A card naming the library, its year and author, and the licence notice. */
    public static MaterialAboutCard createLicenseCard(Context context, Drawable icon, CharSequence libraryTitle,
                                                      CharSequence year, CharSequence name, OpenSourceLicense license) {
        return new MaterialAboutCard.Builder()
                .title(libraryTitle)
                .addItem(new MaterialAboutActionItem.Builder()
                        .text("Copyright (c) " + year + " " + name)
                        .subText(license.getNotice())
                        .icon(icon)
                        .build())
                .build();
    }
}
