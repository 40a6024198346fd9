// Stand-in for updatecheck (fun.qianxiao.updatecheck.checkupdate): fetches the update JSON at
// BaseConfig.checkupdateurl (keys newversioncode, newversionname, updatacontent, isforceupdate,
// downloadurl) and offers the download when newversioncode is above the installed versionCode.
package fun.qianxiao.updatecheck.checkupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.pm.PackageInfoCompat;

import org.json.JSONObject;

import java.io.IOException;

import fun.qianxiao.updatecheck.config.BaseConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CheckUpdateManager {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public CheckUpdateManager(Context context) {
        this.context = context;
    }

    /** silent: nothing is said when there is no newer version or the check fails. */
    public void CheckUpdate(boolean silent) {
        Request request;
        try {
            request = new Request.Builder().url(BaseConfig.checkupdateurl).build();
        } catch (RuntimeException e) {
            fail(silent);
            return;
        }
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(silent);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    long installed = PackageInfoCompat.getLongVersionCode(
                            context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
                    if (json.getLong("newversioncode") > installed) {
                        main.post(() -> showUpdate(json));
                    } else if (!silent) {
                        toast("已是最新版本");
                    }
                } catch (Exception e) {
                    fail(silent);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void showUpdate(JSONObject json) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        boolean force = json.optInt("isforceupdate") == 1;
        String url = json.optString("downloadurl");
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + json.optString("newversionname"))
                .setMessage(json.optString("updatacontent"))
                .setCancelable(!force)
                .setPositiveButton("立即更新", (dialog, which) ->
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
        if (!force) {
            builder.setNegativeButton("暂不更新", null);
        }
        builder.show();
    }

    private void fail(boolean silent) {
        if (!silent) {
            toast("检查更新失败");
        }
    }

    private void toast(String text) {
        main.post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }
}
