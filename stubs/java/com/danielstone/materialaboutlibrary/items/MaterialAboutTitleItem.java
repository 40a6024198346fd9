// Stand-in for material-about-library (com.danielstone.materialaboutlibrary.items): a large icon
// and name heading a card.
package com.danielstone.materialaboutlibrary.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The library's title item can also carry a description and tap actions; this one only shows a
 * text next to a drawable icon.
 */
public class MaterialAboutTitleItem extends MaterialAboutItem {
    private final CharSequence text;
    private final Drawable icon;

    public MaterialAboutTitleItem(CharSequence text, Drawable icon) {
        this.text = text;
        this.icon = icon;
    }

    @Override
    public View createView(Context context) {
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, size / 4, 0, size / 4);
        ImageView image = new ImageView(context);
        image.setImageDrawable(icon);
        row.addView(image, new LinearLayout.LayoutParams(size, size));
        TextView title = new TextView(context);
        title.setText(text);
        title.setTextSize(20);
        title.setPadding(size / 4, 0, 0, 0);
        row.addView(title);
        return row;
    }
}
