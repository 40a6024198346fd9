// Stand-in for SpiderMan (com.simple.spiderman): show(e) opens CrashActivity with the stack trace,
// in the theme given to setTheme. The context comes from SpiderManInitProvider.
package com.simple.spiderman;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SpiderMan {
    static Context context;
    private static int theme;

    public static void setTheme(int themeResId) {
        theme = themeResId;
    }

    public static void show(Throwable throwable) {
        String trace = Log.getStackTraceString(throwable);
        if (context == null) {
            Log.e("SpiderMan", trace);
            return;
        }
        Intent intent = new Intent(context, CrashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(CrashActivity.EXTRA_TRACE, trace);
        intent.putExtra(CrashActivity.EXTRA_THEME, theme);
        context.startActivity(intent);
    }
}
