// Stand-in for the Pgyer SDK (com.pgyer.pgyersdk), a distribution service that is not rebuilt:
// start and exception reports go to the log. The update check fetches the latest build from the
// address in the system property pgyer.checkUrl (none set: onFail), as JSON of this stand-in's own:
// {"buildVersion":"2.5.0","buildUpdateDescription":"...","buildNumber":15}. A buildNumber above the
// installed versionCode calls onNewVersionExist, an equal or lower one onNonentityVersionExist, a
// network or format failure onFail; each on the UI thread.
package com.pgyer.pgyersdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.pm.PackageInfoCompat;

import com.google.gson.Gson;
import com.pgyer.pgyersdk.callback.CheckoutCallBack;
import com.pgyer.pgyersdk.model.CheckSoftModel;
import com.pgyer.pgyersdk.pgyerenum.Features;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PgyerSDKManager {
    private static final String TAG = "PgyerSDKManager";

    public static void checkVersionUpdate(Activity activity, CheckoutCallBack callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        String url = System.getProperty("pgyer.checkUrl");
        if (url == null) {
            main.post(() -> callBack.onFail("pgyer.checkUrl is not set"));
            return;
        }
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callBack.onFail(e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response body = response) {
                    if (!body.isSuccessful()) {
                        throw new IOException("HTTP " + body.code());
                    }
                    CheckSoftModel model = new Gson().fromJson(body.body().string(), CheckSoftModel.class);
                    long installed = PackageInfoCompat.getLongVersionCode(
                            activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0));
                    if (model.getBuildNumber() > installed) {
                        main.post(() -> callBack.onNewVersionExist(model));
                    } else {
                        main.post(() -> callBack.onNonentityVersionExist("当前已是最新版本"));
                    }
                } catch (Exception e) {
                    main.post(() -> callBack.onFail(e.toString()));
                }
            }
        });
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
