// Stand-in for SpiderMan (com.simple.spiderman): the screen that shows a caught exception.
package com.simple.spiderman;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows only the raw stack trace text, while SpiderMan's own screen also lists parsed crash
 * details.
 */
public class CrashActivity extends Activity {
    static final String EXTRA_TRACE = "trace";
    static final String EXTRA_THEME = "theme";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setTitle("Crash");
        TextView text = new TextView(this);
        text.setTypeface(Typeface.MONOSPACE);
        text.setTextIsSelectable(true);
        text.setPadding(24, 24, 24, 24);
        text.setText(getIntent().getStringExtra(EXTRA_TRACE));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
