// Stand-in for material-about-library (com.danielstone.materialaboutlibrary): an about screen that
// shows the title from getActivityTitle and the cards from getMaterialAboutList, built in code.
package com.danielstone.materialaboutlibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.danielstone.materialaboutlibrary.items.MaterialAboutItem;
import com.danielstone.materialaboutlibrary.model.MaterialAboutCard;
import com.danielstone.materialaboutlibrary.model.MaterialAboutList;

/**
 * The about screen is plain tinted LinearLayouts stacked in a ScrollView, built directly in
 * onCreate; the library instead shows its cards in a RecyclerView.
 */
public abstract class MaterialAboutActivity extends AppCompatActivity {

    protected abstract MaterialAboutList getMaterialAboutList(Context context);

    protected abstract CharSequence getActivityTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getActivityTitle());
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, pad, pad, pad);
        for (MaterialAboutCard card : getMaterialAboutList(this).getCards()) {
            LinearLayout cardView = new LinearLayout(this);
            cardView.setOrientation(LinearLayout.VERTICAL);
            cardView.setBackgroundColor(Color.argb(24, 128, 128, 128));
            cardView.setPadding(pad, pad / 2, pad, pad / 2);
            if (card.getTitle() != null) {
                TextView title = new TextView(this);
                title.setText(card.getTitle());
                title.setTypeface(Typeface.DEFAULT_BOLD);
                cardView.addView(title);
            }
            for (MaterialAboutItem item : card.getItems()) {
                cardView.addView(item.createView(this));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = pad;
            column.addView(cardView, params);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(column);
        setContentView(scroll);
    }
}
