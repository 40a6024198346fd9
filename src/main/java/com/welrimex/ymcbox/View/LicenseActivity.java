/*
 * Shows a licenses screen through MaterialAboutActivity, which calls getMaterialAboutList to build
 * its content and getActivityTitle for the bar title. The list holds a single Apache 2.0 license
 * card.
 */
package com.welrimex.ymcbox.View;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.welrimex.ymcbox.R;
import com.danielstone.materialaboutlibrary.ConvenienceBuilder;
import com.danielstone.materialaboutlibrary.MaterialAboutActivity;
import com.danielstone.materialaboutlibrary.model.MaterialAboutCard;
import com.danielstone.materialaboutlibrary.model.MaterialAboutList;
import com.danielstone.materialaboutlibrary.util.OpenSourceLicense;

public class LicenseActivity extends MaterialAboutActivity {
    @NonNull
    @Override
    protected MaterialAboutList getMaterialAboutList(@NonNull Context context) {
        // createLicenseCard builds one card from the icon, library name, year, author string and
        // license type.
        MaterialAboutCard card = ConvenienceBuilder.createLicenseCard(this, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_book, null), "SpiderMan", "2021", "library-author", OpenSourceLicense.APACHE_2);
        return new MaterialAboutList.Builder().addCard(card).build();
    }

    @Nullable
    @Override
    protected CharSequence getActivityTitle() {
        // The title comes from a string resource that the about library itself provides.
        return getString(R.string.mal_title_licenses);
    }
}
