/*
 * Shows a splash screen with an ad image while it loads a launcher config, then opens MainActivity
 * with that config as the "data" extra. The config cached in launcher.cache is read first to set
 * the motd API URL and pick a random ad image. A network request then replaces data, rewriting the
 * cache if the text changed. A background thread waits on the latch released by either request
 * callback, then the timer task posts to bootHandler after 1500 ms. A skip tap posts there at
 * once, and a 6000 ms runnable is the fallback. Granting storage permission creates the game and
 * backup folders.
 */
package com.welrimex.ymcbox;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.mobstat.StatService;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.simple.spiderman.SpiderMan;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;

public class StartActivity extends AppCompatActivity {
    int i = 0;
    ImageView adimg;
    String data;
    /**
     * Counted down once by whichever request callback runs; the waiting thread below starts the ad
     * delay only after that.
     */
    final CountDownLatch latch = new CountDownLatch(1);
    TextView skip;
    Timer timer = new Timer();
    Call call;
    File lock;
    File laun;
    File autobackup;
    File allbackup;
    File imgFile;
    Handler bootHandler;
    /**
     * Written on the main thread by the skip tap and read on the waiting thread, hence volatile so
     * the write is visible there.
     */
    volatile boolean isSkip = false;
    String adurl;
    String adimgurl;

    /**
     * Run once by timer, 1500 ms after the latch opens. It only posts a message, so the switch to
     * MainActivity happens on the main thread inside bootHandler. Cancelling itself keeps it from
     * running again.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            Message message = Message.obtain();
            bootHandler.sendMessage(message);
            timerTask.cancel();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        Intent intent = new Intent(StartActivity.this, MainActivity.class);
        MyApplication myApplication = (MyApplication) getApplication();


        // Gets messages from both the timer task and the skip tap. Whichever arrives first starts
        // MainActivity and finishes, and a later one sees isFinishing and returns.
        @SuppressLint("HandlerLeak") Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (isFinishing()) {
                    return;
                }
                // With a null token this drops every pending callback and message on this handler,
                // the 6000 ms runnable included, so MainActivity is not started a second time.
                removeCallbacksAndMessages(null);
                // data is the cached config, the network response body, or null when neither has
                // been set; MainActivity receives whichever is current.
                intent.putExtra("data", data);
                startActivity(intent);
                finish();
            }
        };
        bootHandler = handler;

        // Fallback after 6000 ms that starts MainActivity when neither the latch nor the ad delay
        // has done it yet; the normal path removes it, and a splash the user has left starts nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // Unlike the normal path, this intent carries no data extra.
                Intent fallbackIntent = new Intent(StartActivity.this, MainActivity.class);
                startActivity(fallbackIntent);
                finish();
            }
        }, 6000);
        //六秒后无论如何都会直接进入程序

        requestPermission();
        // Waits off the main thread for the latch, then keeps the ad on screen for 1500 ms before
        // leaving. The latch is released by onFailure or onResponse below.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    latch.await();
                } catch (InterruptedException e) {
                    ToastUtils.showShort(e.getLocalizedMessage());
                    e.printStackTrace();
                } finally {
                    // After a skip tap the splash has already left, so no ad delay is scheduled.
                    if (!isSkip) {
                        timer.schedule(timerTask, 1500);
                    }
                }
            }
        }).start();
        MyApplication baseApp = (MyApplication) getApplication();
        // The launcher config's address: the system property ymcbox.launcherUrl, if set.
        baseApp.setBaseurl(System.getProperty("ymcbox.launcherUrl", "https://api.example/"));
        // Proxy.NO_PROXY makes the config request bypass any proxy configured on the device.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .proxy(Proxy.NO_PROXY)
                .build();
        // Both files sit in app-specific external folders. createNewFile makes an empty file only
        // when it is missing and leaves an existing one untouched, so a previous cache survives.
        lock = new File(getExternalFilesDir("look") + "/notice.lock");
        laun = new File(getExternalFilesDir("cache") + "/launcher.cache");
        adimg = findViewById(R.id.ad);
        skip = findViewById(R.id.skip);
        StatService.setAuthorizedState(this, true);
        StatService.start(this);

        adimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myApplication.isAdClick = true;
                ToastUtils.showShort("即将打开");
            }
        });


        try {

            laun.createNewFile();
            lock.createNewFile();
        } catch (IOException e) {
            StatService.recordException(getApplicationContext(), e);
        }

        try {
            // On a first run the file is empty and reads as "", which fails the check below, so no
            // ad is loaded and data stays null until the request returns.
            String cachedText = FileUtils.readFileToString(laun, "utf-8");
            if (cachedText != null) {
                // Cached text is used only if it has both the server API marker and the ad marker.
                // For example, "*AD【a.png（AD）b.png】AD*" splits into two image URLs.
                if (!cachedText.isEmpty() && cachedText.contains("-!!serverapi【") && cachedText.contains("*AD【")) {
                    data = cachedText;
                    String adText = StringUtils.substringBetween(cachedText, "*AD【", "】AD*");
                    StringUtils.substringBetween(cachedText, "=AD【", "】AD=");
                    String motdApiUrl = StringUtils.substringBetween(cachedText, "-!!serverapi【", "】!!-serverapi");

                    String[] adImageUrls = adText.split("（AD）");
                    baseApp.setMotdApiUrl(motdApiUrl);
                    // nextInt's upper bound is exclusive: three entries give an index of 0, 1 or
                    // 2, which stays valid for adImageUrls.
                    baseApp.clickAdInt = RandomUtils.nextInt(0, adImageUrls.length);
                    Glide.with(this).load(adImageUrls[baseApp.clickAdInt]).into(adimg);
                }
            }

            call = okHttpClient.newCall(new Request.Builder().url(baseApp.getBaseurl() + "p/3-baseapi").build());

            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    StatService.recordException(getApplicationContext(), e);
                    // Releasing the latch on failure keeps the ad delay and exit working offline;
                    // data then still holds the cached text.
                    latch.countDown();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read whatever the HTTP status and is stored in data before the
                    // latch opens, so it is in place before the ad delay starts.
                    data = response.body().string();
                    // The cache is rewritten only when the response differs from the text read at
                    // start, so an unchanged config causes no write.
                    if (cachedText != null && data != null && !cachedText.equals(data)) {
                        FileUtils.writeStringToFile(laun, data, "utf-8");
                    }
                    latch.countDown();
                }
            });
        } catch (Exception e) {
            if (NetworkUtils.isAvailable()) {
                laun.delete();
            }
            StatService.recordException(getApplicationContext(), e);
            SpiderMan.show(e);
            e.printStackTrace();
        }
        // Skipping leaves at once through bootHandler, with whatever data has arrived so far.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSkip = true;
                bootHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Asks for the storage permission group. When granted, it creates world, behaviour pack,
     * resource pack and skin pack folders under both the shared games path and the game's
     * Android/data path. mkdirs also creates missing parents and leaves existing folders as they
     * are.
     */
    private void requestPermission() {
        XXPermissions.with(this)
                .constantRequest()
                .permission(Permission.Group.STORAGE)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        allbackup = new File(Environment.getExternalStorageDirectory() + "/backups/ymcbox/all/");
                        autobackup = new File(Environment.getExternalStorageDirectory() + "/backups/ymcbox/auto/");
                        new File(Environment.getExternalStorageDirectory() + "/games/com.mojang/minecraftWorlds").mkdirs();
                        new File(Environment.getExternalStorageDirectory() + "/Android/data/com.mojang.minecraftpe/files/games/com.mojang/minecraftWorlds").mkdirs();
                        new File(Environment.getExternalStorageDirectory() + "/games/com.mojang/behavior_packs").mkdirs();
                        new File(Environment.getExternalStorageDirectory() + "/Android/data/com.mojang.minecraftpe/files/games/com.mojang/behavior_packs").mkdirs();
                        new File(Environment.getExternalStorageDirectory() + "/games/com.mojang/resource_packs").mkdirs();
                        new File(Environment.getExternalStorageDirectory() + "/Android/data/com.mojang.minecraftpe/files/games/com.mojang/resource_packs").mkdirs();
                        new File(Environment.getExternalStorageDirectory() + "/Android/data/com.mojang.minecraftpe/files/games/com.mojang/skin_packs").mkdirs();
                        new File(Environment.getExternalStorageDirectory() + "/games/com.mojang/skin_packs").mkdirs();
                        if (!allbackup.exists()) {
                            allbackup.mkdirs();
                        }
                        if (!autobackup.exists()) {
                            autobackup.mkdirs();
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        ToastUtils.showShort("没权限玩个毛，爬");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
