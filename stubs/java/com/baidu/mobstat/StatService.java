// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat.StatService), an analytics service that
// is not rebuilt: every call is written to the log.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
    private static final String TAG = "StatService";

    public static void autoTrace(Context context) {
        Log.i(TAG, "autoTrace");
    }

    public static void setAuthorizedState(Context context, boolean authorized) {
        Log.i(TAG, "setAuthorizedState " + authorized);
    }

    public static void start(Context context) {
        Log.i(TAG, "start");
    }

    public static void recordException(Context context, Throwable throwable) {
        Log.e(TAG, "recordException", throwable);
    }
}
