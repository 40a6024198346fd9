// Stand-in for highlighteditor (com.dream.highlighteditor.view): a bar of code symbols along the
// bottom of the screen content; a tapped symbol goes to the listener.
package com.dream.highlighteditor.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SymbolView {
    private static final String[] SYMBOLS = {"→", "{", "}", "(", ")", ";", ",", ".", "=", "\"", "|", "'", "&",
            "!", "[", "]", "<", ">", "+", "-", "\\", "/", "*", "?", ":", "_"};

    public interface OnSymbolViewClick {
        void onClick(View view, String text);
    }

    private final View contentView;
    private final HorizontalScrollView bar;
    private OnSymbolViewClick listener;

    public SymbolView(Context context, View contentView) {
        this.contentView = contentView;
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        for (String symbol : SYMBOLS) {
            TextView key = new TextView(context);
            key.setText(symbol);
            key.setTextColor(Color.WHITE);
            key.setTextSize(18);
            key.setPadding(pad, pad / 2, pad, pad / 2);
            key.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(v, symbol);
                }
            });
            row.addView(key);
        }
        bar = new HorizontalScrollView(context);
        bar.setBackgroundColor(Color.DKGRAY);
        bar.addView(row);
    }

    public void setVisible(boolean visible) {
        if (visible && bar.getParent() == null) {
            View content = contentView.findViewById(android.R.id.content);
            ViewGroup parent = content instanceof ViewGroup ? (ViewGroup) content : (ViewGroup) contentView;
            parent.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        bar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnSymbolViewClick(OnSymbolViewClick listener) {
        this.listener = listener;
    }
}
