// Stand-in for the Pgyer SDK (com.pgyer.pgyersdk), a distribution service that is not rebuilt:
// start and exception reports go to the log, and the update check finds no newer version.
package com.pgyer.pgyersdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.pgyer.pgyersdk.callback.CheckoutCallBack;
import com.pgyer.pgyersdk.pgyerenum.Features;

public class PgyerSDKManager {
    private static final String TAG = "PgyerSDKManager";

    public static void checkVersionUpdate(Activity activity, CheckoutCallBack callBack) {
        callBack.onNonentityVersionExist("当前已是最新版本");
    }

    public static void reportException(Throwable throwable) {
        Log.e(TAG, "reportException", throwable);
    }

    public static class Init {
        private Context context;

        public Init setContext(Context context) {
            this.context = context;
            return this;
        }

        public Init enable(Features feature) {
            Log.i(TAG, "enable " + feature);
            return this;
        }

        public void start() {
            Log.i(TAG, "start " + (context != null ? context.getPackageName() : null));
        }
    }
}
