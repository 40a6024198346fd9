// Stand-in for material-about-library (com.danielstone.materialaboutlibrary.items): a row of a card.
package com.danielstone.materialaboutlibrary.items;

import android.content.Context;
import android.view.View;

public abstract class MaterialAboutItem {

    /** The row's view, as MaterialAboutActivity shows it. */
    public abstract View createView(Context context);
}
