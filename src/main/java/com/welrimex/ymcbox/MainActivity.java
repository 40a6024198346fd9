/*
 * Runs the app's main screen: a toolbar and a bottom navigation bar switch among three fragments
 * that all stay added to one container and are only shown or hidden. onCreate also downloads a
 * command file in the background, copies bundled files, prunes old backups and runs two update
 * checks. When the activity is launched with a "data" extra, it reads marker-delimited fields from
 * it to open an ad link, set URLs on the application object and show a notice dialog. The
 * fragments array, the tag array and position must stay aligned, because position picks both the
 * visible fragment and its tag.
 */
package com.welrimex.ymcbox;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.baidu.mobstat.StatService;
import com.welrimex.ymcbox.Util.BaseUtils;
import com.welrimex.ymcbox.View.Discover.AdviceFragment;
import com.welrimex.ymcbox.View.Discover.DiscoverFragment;
import com.welrimex.ymcbox.View.Main.MainFragment;
import com.welrimex.ymcbox.View.WebActivity;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.just.agentweb.AgentWeb;
import com.pgyer.pgyersdk.PgyerSDKManager;
import com.pgyer.pgyersdk.callback.CheckoutCallBack;
import com.pgyer.pgyersdk.model.CheckSoftModel;
import com.simple.spiderman.SpiderMan;

import fun.qianxiao.updatecheck.checkupdate.CheckUpdateManager;
import fun.qianxiao.updatecheck.config.BaseConfig;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Implements the fragment interaction listener only to satisfy MainFragment; the callback at the
 * end does nothing.
 */
public class MainActivity extends AppCompatActivity implements MainFragment.OnFragmentInteractionListener  {



    public Toolbar toolbar;
    BottomNavigationView navigation;
    /**
     * Tracks whether the toolbar shows the "menu open" icon. Both drawer tabs share this flag, and
     * selecting either tab resets it to false.
     */
    public boolean isMenuOpened =false;
    Intent intent;
    FrameLayout framework;
    String mcPackageName;
    FragmentManager fragmentManager;
    MyApplication myApplication;
    MainFragment mainFragment = new MainFragment();
    AdviceFragment adviceFragment = new AdviceFragment();
    DiscoverFragment discoverFragment = new DiscoverFragment();
    /**
     * Index 0, 1 and 2 match the tag entries and the values of position. The refresh menu item
     * replaces entries here, so always read the current fragment through this array.
     */
    Fragment[] fragments = {mainFragment,adviceFragment,discoverFragment};
    String[] tag = {"main","advice","discover"};
    /**
     * Set by initShareUrl during onCreate and replaceable through setShareUrl; the share menu item
     * sends whatever value it holds at that moment.
     */
    String shareUrl;
    String search;
    /**
     * Index of the fragment now shown. It starts at 0 because onCreate shows mainFragment first.
     */
    int position = 0;
    public boolean showShare = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        myApplication = ((MyApplication) getApplication());
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SpiderMan.setTheme(R.style.SpiderManTheme_Dark);
        intent = getIntent();
        // A marker-delimited string. When it is null or empty, both the ad step and the notice
        // step are skipped.
        String data = intent.getStringExtra("data");
        initShareUrl();
        myApplication =((MyApplication)getApplication());
        if (data!=null&&!data.isEmpty()){
            try {
                StringUtils.substringBetween(data,"+AD【","】AD+");
                // If the markers are missing, substringBetween yields null and split throws; the
                // catch below absorbs this, so the ad step is skipped. For example, a body of
                // "a`url`b" gives ["a","b"].
                String[] adUrl = StringUtils.substringBetween(data,"￥ADurl【","】ADurl￥").split("`url`");
                // Runs only when the application's isAdClick flag is set. clickAdInt picks the
                // link; an out-of-range index throws and is absorbed by the same catch.
                if (myApplication.isAdClick){
                    ToastUtils.showShort("加载中");
                    final Uri uri = Uri.parse(adUrl[myApplication.clickAdInt]);
                    Intent adIntent = new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(adIntent);
                    // Fires a GET whose host parameter joins the ad index and the link's host, so
                    // index 1 with host x.com gives "bedrockboxc1.x.com". The response and any
                    // failure are ignored.
                    myApplication.getClient().newCall(new Request.Builder().url("https://finicounter.eu.org/counter?host=bedrockboxc"+myApplication.clickAdInt+"."+uri.getHost()).build()).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {

                        }
                    });
                }
            }catch (Exception e){

            }
        }
        // createNewFile only creates an empty file when none exists, so a previously downloaded
        // command book is kept until the download below succeeds.
        File commandFile = new File(getFilesDir(),"command.ymcbook");
        try {
            commandFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Request commandRequest = new Request.Builder().url(myApplication.getApiUrl()+"commandbook.php").build();
        // A separate client built with NO_PROXY, so this request bypasses any system proxy, unlike
        // calls made through the application's shared client.
        OkHttpClient commandClient = new OkHttpClient.Builder().proxy(Proxy.NO_PROXY).build();
        commandClient.newCall(commandRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the error goes to analytics and the file keeps its previous contents.
                StatService.recordException(getApplicationContext(),e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's background thread and overwrites the whole file with the body
                // as UTF-8, whatever the HTTP status was.
                String commandJson = response.body().string();
                FileUtils.writeStringToFile(commandFile,commandJson,"utf-8");
            }
        });

        toolbar = findViewById(R.id.toolbar);
        search=intent.getStringExtra("SEARCH");
        setSupportActionBar(toolbar);

        navigation= findViewById(R.id.navigation);
        framework = findViewById(R.id.framework);
        fragmentManager = getSupportFragmentManager();
        // Adds each fragment once; main is shown and the other two are hidden, so switching tabs
        // only toggles visibility and each fragment keeps its state. commitAllowingStateLoss lets
        // these commits go through even after state has been saved.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.framework, mainFragment, tag[0])
                .show(mainFragment)
                .commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.framework, adviceFragment, tag[1])
                .hide(adviceFragment)
                .commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.framework, discoverFragment, tag[2])
                .hide(discoverFragment)
                .commitAllowingStateLoss();
        // On SDK 29 and above, a "path" preference of "new" (or an unset one, which defaults to
        // "new") is rewritten to "old" and the user is told. commit writes it synchronously.
        if(DeviceUtils.getSDKVersionCode()>=29&&sharedPreferences.getString("path","new").equals("new")){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("path","old");
            editor.commit();
            ToastUtils.showShort("安卓10以上无法使用新路径，已自动修改");
        }
        // The initial icon and help action match the home tab; the home branch below installs the
        // same listener again.
        toolbar.setNavigationIcon(R.drawable.ic_help);
        toolbar.setNavigationContentDescription(R.string.help);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent helpIntent = new Intent(MainActivity.this,WebActivity.class);
                helpIntent.putExtra("URL",myApplication.getBaseurl()+"p/mchelp");
                helpIntent.putExtra("TITLE","帮助");
                startActivity(helpIntent);
            }
        });
        // Each branch hides fragments[position] before updating position, so the hide always
        // targets the tab that was shown last. Assign position only after the transaction.
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                switch (item.getItemId()){
                    case R.id.action_home:
                        getSupportFragmentManager().beginTransaction().hide(fragments[position]).show(fragmentManager.findFragmentByTag(tag[0])).commitAllowingStateLoss();
                        toolbar.setTitle(item.getTitle());
                        toolbar.setNavigationIcon(R.drawable.ic_help);
                        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent helpIntent = new Intent(MainActivity.this,WebActivity.class);
                                helpIntent.putExtra("URL",myApplication.getBaseurl()+"p/mchelp");
                                helpIntent.putExtra("TITLE","帮助");
                                startActivity(helpIntent);
                            }
                        });
                        position = 0;
                        return true;
                    case R.id.action_advice:
                        getSupportFragmentManager().beginTransaction().hide(fragments[position]).show(fragmentManager.findFragmentByTag(tag[1])).commitAllowingStateLoss();
                        toolbar.setTitle(item.getTitle());
                        toolbar.setNavigationIcon(R.drawable.ic_baseline_menu_24);
                        // Resetting here means the first tap after switching tabs always opens the
                        // drawer, even if the other tab left it marked open.
                        isMenuOpened=false;
                        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Toggles the drawer. When it is open, the icon reverts and
                                // "drawerClose" is called in the advice web view if one exists;
                                // otherwise the flag is set and "drawerOpen" is called.
                                if (isMenuOpened){
                                    toolbar.setNavigationIcon(R.drawable.ic_baseline_menu_24);
                                    isMenuOpened=false;
                                    if (((AdviceFragment)fragments[1]).clubview!=null){
                                        ((AdviceFragment)fragments[1]).clubview.getJsAccessEntrace().quickCallJs("drawerClose");
                                    }

                                }else{

                                    toolbar.setNavigationIcon(R.drawable.ic_baseline_menu_open_24);
                                    isMenuOpened=true;
                                    ((AdviceFragment)fragments[1]).clubview.getJsAccessEntrace().quickCallJs("drawerOpen");
                                }
                            }
                        });
                        position =1;
                        return true;
                    case R.id.action_discover:
                        getSupportFragmentManager().beginTransaction().hide(fragments[position]).show(fragmentManager.findFragmentByTag(tag[2])).commitAllowingStateLoss();
                        toolbar.setTitle(item.getTitle());
                        toolbar.setNavigationIcon(R.drawable.ic_baseline_menu_24);
                        isMenuOpened=false;
                        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same toggle as the advice tab, driving the discover fragment's
                                // tagsView instead.
                                if (isMenuOpened){
                                    toolbar.setNavigationIcon(R.drawable.ic_baseline_menu_24);
                                    isMenuOpened=false;
                                    if (((DiscoverFragment)fragments[2]).tagsView!=null){
                                        ((DiscoverFragment)fragments[2]).tagsView.getJsAccessEntrace().quickCallJs("drawerClose");
                                    }
                                }else{
                                    toolbar.setNavigationIcon(R.drawable.ic_baseline_menu_open_24);
                                    isMenuOpened=true;
                                    ((DiscoverFragment)fragments[2]).tagsView.getJsAccessEntrace().quickCallJs("drawerOpen");
                                }
                            }
                        });
                        position=2;
                        return true;
                }
                // Returning false for unknown item ids leaves the bottom bar's selection
                // unchanged.
                return false;
            }
        });
        // Must be read before gameState runs; the default is used when no package has been chosen
        // in settings.
        mcPackageName = sharedPreferences.getString("packagename","com.mojang.minecraftpe");
        // One try block covers all five steps, so an exception in one skips the rest; for example,
        // a null external "raw" directory makes requireNonNull throw before either copy.
        try {
            gameState();
            copyHtml();
            autoDelete();
            BaseUtils.copyFilesFromRaw(this,R.raw.myfunction,"myfunction.mcfunction",Objects.requireNonNull(getExternalFilesDir("raw")).getPath());
            BaseUtils.copyFilesFromRaw(this,R.raw.nav,"nav.json",Objects.requireNonNull(getExternalFilesDir("raw")).getPath());
        }catch (Exception e){
            e.printStackTrace();
        }
        // When a newer build exists, shows a non-cancelable dialog with its version and
        // description; the button opens a download page in the browser. The no-update and failure
        // callbacks do nothing.
        PgyerSDKManager.checkVersionUpdate(MainActivity.this, new CheckoutCallBack() {
            @Override
            public void onNewVersionExist(CheckSoftModel model) {
                AlertDialog.Builder updateDialog = new AlertDialog.Builder(MainActivity.this);
                updateDialog
                        .setTitle("有新版本"+model.getBuildVersion())
                        .setMessage(model.getBuildUpdateDescription())
                        .setPositiveButton("网盘下载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent downloadIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.123pan.com/s/QNUrVv-Rqrgv"));
                                startActivity(downloadIntent);
                            }
                        });
                updateDialog.setCancelable(false).create().show();
            }

            @Override
            public void onNonentityVersionExist(String msg) {

            }

            @Override
            public void onFail(String errorMsg) {

            }
        });
        // The static config field must be set before the manager is built and checks, so it reads
        // update.json from the app's API base.
        BaseConfig.checkupdateurl = myApplication.getApiUrl()+"update.json";
        CheckUpdateManager checkUpdateManager = new CheckUpdateManager(MainActivity.this);
        checkUpdateManager.CheckUpdate(true);
        // Holds the code of the last notice the user acknowledged; compared with the incoming code
        // below.
        File lockFile = new File(getExternalFilesDir("look") + "/notice.lock");
        if (data!=null&&!data.isEmpty()){
            // Example: data containing "-【7】-" gives code "7"; any field whose markers are absent
            // comes back null.
            String code =StringUtils.substringBetween(data,"-【","】-");
            final  String url = StringUtils.substringBetween(data,"|-","-|");
            File cacheFile = new File(getExternalFilesDir("cache")+"/launcher.cache");
            // Overwrites the application's club, nav, search and deeplink URLs with values from
            // data; a missing marker pair sets that URL to null.
            myApplication.setBaseurl(StringUtils.substringBetween(data,"+CLUBURL【","】CLUBURL+"));
            myApplication.setNavUrl(StringUtils.substringBetween(data,"+NAVURL【","】NAVURL+"));
            myApplication.setSearchUrl(StringUtils.substringBetween(data,"+SearchURL【","】SearchURL+"));
            myApplication.setMc3deeplink(StringUtils.substringBetween(data,"-!!mc3deeplink【","】!!-mc3deeplink"));
            try {
                // Caches the raw data string for later use; a write error is ignored.
                FileUtils.writeStringToFile(cacheFile,data,"utf-8");
            } catch (IOException e) {
            }
            AlertDialog.Builder dialog =new AlertDialog.Builder(this);
            WebView noticeWebView = new WebView(getApplicationContext());
            noticeWebView.loadUrl("https://p.club.app.example/appnotice.html");
            // The error fallback loads a page from the external files path that copyHtml filled
            // earlier in onCreate.
            noticeWebView.setWebViewClient(new WebViewClient(){
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // fall back to the bundled notice page
                    view.loadUrl("file://"+PathUtils.getExternalAppFilesPath()+"/notice/notice.html");
                }
            });
            dialog.setTitle("公告");
            dialog.setView(noticeWebView);
            // The button label comes from data. When a url field is present, the link is opened
            // and the code is not recorded, so the notice appears again next time; otherwise the
            // code is written to the lock file.
            dialog.setPositiveButton(StringUtils.substringBetween(data,"@【","】@"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (url!=null&&!url.isEmpty()){
                        Intent to = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(to);
                    }else {
                        try {
                            FileUtils.writeStringToFile(lockFile,code,"utf-8");
                        } catch (IOException e) {
                            PgyerSDKManager.reportException(e);
                        }
                    }
                }
            });
            dialog.setNeutralButton(StringUtils.substringBetween(data,"~【","】~"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the link found between "~(" and ")~" in the data string.
                    String qrurl = StringUtils.substringBetween(data,"~(",")~");
                    Intent qrIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(qrurl));
                    startActivity(qrIntent);
                }
            });
            // The dialog gets a cancel button and can be dismissed only when data carries the
            // close marker; otherwise only its buttons close it.
            if (data.contains("%【close】%")){
                dialog.setNegativeButton("取消",null);
                dialog.setCancelable(true);
            }else {
                dialog.setCancelable(false);
            }
            // createNewFile makes sure the read below finds a file. The dialog shows only when
            // both codes are non-null and differ: lock "6" with code "7" shows it, code "7" stored
            // skips it, and a missing code never shows it.
            try {
                lockFile.createNewFile();
                String lockedCode = FileUtils.readFileToString(lockFile,"utf-8");
                if (lockedCode!=null&&code!=null&&!lockedCode.equals(code)){
                    dialog.create().show();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.about:
                startActivity(new Intent(MainActivity.this,AboutmeActivity.class));
                break;
            case R.id.logout:
                // Logout clears session and persistent cookies and all web storage. API 21 and up
                // persists the change with flush; older versions use the sync manager.
                CookieSyncManager.createInstance(getApplicationContext());
                CookieManager cookieManager = CookieManager.getInstance();
                if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.removeSessionCookies(null);
                    cookieManager.removeAllCookie();
                    cookieManager.flush();
                } else{
                    cookieManager.removeSessionCookies(null);
                    cookieManager.removeAllCookie();
                    CookieSyncManager.getInstance().sync();
                }
                WebStorage.getInstance().deleteAllData();
                this.finish();
                this.recreate();
                break;
            case R.id.wiki:
                Intent wikiIntent = new Intent(MainActivity.this,WebActivity.class);
                wikiIntent.putExtra("URL","https://wiki.biligame.com/mc/Minecraft_Wiki");
                wikiIntent.putExtra("TITLE","Wiki");
                startActivity(wikiIntent);
                break;
            case R.id.setting:
                startActivity(new Intent(MainActivity.this,SettingsActivity.class));
                break;
            case R.id.group:
                Intent groupIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://jq.qq.com/?_wv=1027&k=LWbGzLh8"));
                startActivity(groupIntent);
                break;
            case R.id.share:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,shareUrl);
                startActivity(Intent.createChooser(shareIntent,"想分享到哪呢"));
                break;
            case R.id.search:
                Intent searchIntent = new Intent(MainActivity.this,WebActivity.class);
                searchIntent.putExtra("TITLE","搜索");
                searchIntent.putExtra("URL", ((MyApplication)getApplication()).getSearchUrl());
                startActivity(searchIntent);
                break;
            case R.id.refresh:
                // Builds a fresh instance of the current tab's type, swaps it into the container
                // under the same tag and shows it.
                Fragment freshFragment = fragments[position];
                switch (position){
                    case 0:
                        freshFragment = new MainFragment();
                        break;
                    case 1:
                        freshFragment = new AdviceFragment();
                        break;
                    case 2:
                        freshFragment = new DiscoverFragment();
                        break;
                }
                fragmentManager.beginTransaction().remove(fragments[position]).add(R.id.framework,freshFragment,tag[position]).show(fragmentManager.findFragmentByTag(tag[position])).commitAllowingStateLoss();
                // Storing the new instance matters because tab switching hides
                // fragments[position]; a stale entry would leave the new fragment visible.
                fragments[position]=freshFragment;
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        // Refreshes the recorded game version when the user returns, since the app may have been
        // installed or updated in between.
        gameState();
        super.onRestart();
    }
    private void gameState(){
        // Only an installed package updates the application's version and package name; otherwise
        // the previous values stay.
        if (AppUtils.isAppInstalled(mcPackageName)){
            String packVersion = AppUtils.getAppVersionName(mcPackageName);
            MyApplication myApp = (MyApplication) getApplication();
            myApp.setMcVersion(packVersion);
            myApp.setMcPackname(mcPackageName);
        }
    }
    private void copyHtml(){
        // Copies the "resourcefile" assets folder into the external app files directory that the
        // notice fallback reads from.
        ResourceUtils.copyFileFromAssets("resourcefile", PathUtils.getExternalAppFilesPath());
    }

    /**
     * Public so other screens can start a search; the query travels as the "SEARCH" extra.
     */
    public void search(String s){
        Intent intent = new Intent(MainActivity.this,SearchActivity.class);
        intent.putExtra("SEARCH",s);
        startActivity(intent);
    }

    /**
     * Sorts the auto-backup folder by lastModified, oldest first. When the autoBackup preference
     * (default true) is on and there are more than 15 entries, the five oldest are deleted, so 18
     * become 13. A missing folder makes listFiles return null and ends the method. It runs once
     * per onCreate, so 25 entries become 20.
     */
    private void autoDelete(){
        String path = Environment.getExternalStorageDirectory()+"/backups/ymcbox/auto/";
        File file = new File(path);
        final File[] files = file.listFiles();
        if (files==null){
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return Long.compare(o1.lastModified(), o2.lastModified());
            }
        });
        boolean autoBack = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("autoBackup",true);
        if (autoBack&&files.length>15){
           for (int i=0;i<5;i++){
               files[i].delete();
           }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first lets the club web view go back when the advice tab is shown; otherwise it
        // asks before finishing. Returning true consumes the key either way.
        if (keyCode==KeyEvent.KEYCODE_BACK){

            AgentWeb agentWeb = ((MyApplication)getApplication()).getClubWebView();
            if (position==1&&agentWeb.back()){
                return true;
            }
            new AlertDialog.Builder(this).setTitle("确定要退出吗")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(getApplication(),"爪巴",Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }).setNegativeButton(android.R.string.cancel, null).create().show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Replaces the link used by the share menu item and returns the same value it was given.
     */
    public String setShareUrl(String url){
        shareUrl =url;
        return url;
    }
    public void initShareUrl(){
        // Restores the default share link each time onCreate runs, discarding any link set earlier
        // through setShareUrl.
        shareUrl ="https://bedrock.app.example";
    }

    /**
     * Left empty; MainFragment interactions need no handling here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
