// Stand-in for material-about-library (com.danielstone.materialaboutlibrary.items): a row with an
// icon, a text and a subtext that runs its action when tapped.
package com.danielstone.materialaboutlibrary.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialAboutActionItem extends MaterialAboutItem {
    private final CharSequence text;
    private final CharSequence subText;
    private final int iconRes;
    private final Drawable icon;
    private final MaterialAboutItemOnClickAction onClickAction;

    private MaterialAboutActionItem(Builder builder) {
        text = builder.text;
        subText = builder.subText;
        iconRes = builder.iconRes;
        icon = builder.icon;
        onClickAction = builder.onClickAction;
    }

    @Override
    public View createView(Context context) {
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, size / 2, 0, size / 2);
        ImageView image = new ImageView(context);
        if (icon != null) {
            image.setImageDrawable(icon);
        } else if (iconRes != 0) {
            image.setImageResource(iconRes);
        }
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(size, size);
        imageParams.rightMargin = size;
        row.addView(image, imageParams);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView main = new TextView(context);
        main.setText(text);
        main.setTextSize(16);
        texts.addView(main);
        if (subText != null) {
            TextView sub = new TextView(context);
            sub.setText(subText);
            texts.addView(sub);
        }
        row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (onClickAction != null) {
            row.setOnClickListener(v -> onClickAction.onClick());
        }
        return row;
    }

    /**
     * The library's builder also offers a long-click action and options to hide or place the icon;
     * this builder has none of these, so a row can only react to a tap.
     */
    public static class Builder {
        private CharSequence text;
        private CharSequence subText;
        private int iconRes;
        private Drawable icon;
        private MaterialAboutItemOnClickAction onClickAction;

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder subText(CharSequence subText) {
            this.subText = subText;
            return this;
        }

        public Builder icon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setOnClickAction(MaterialAboutItemOnClickAction onClickAction) {
            this.onClickAction = onClickAction;
            return this;
        }

        public MaterialAboutActionItem build() {
            return new MaterialAboutActionItem(this);
        }
    }
}
