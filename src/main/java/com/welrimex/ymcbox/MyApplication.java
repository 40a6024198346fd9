/*
 * Holds process-wide state that the app's screens share by casting getApplication(), as
 * ResActivity does. attachBaseContext runs first and starts the update-check SDK. onCreate then
 * fills in the fixed service URLs, works out the game folder from preferences, and creates one
 * shared OkHttpClient and one cloud database handle. The rest is getters and setters over the
 * login flag, user profile data, forum session strings and the currently opened file path. None of
 * these values is persisted here.
 */
package com.welrimex.ymcbox;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.baidu.mobstat.StatService;
import com.welrimex.ymcbox.Bean.UserBeanData;
import com.just.agentweb.AgentWeb;
import com.pgyer.pgyersdk.PgyerSDKManager;
import com.pgyer.pgyersdk.pgyerenum.Features;

import net.t1y.t1cloud.common.T1Cloud;
import net.t1y.t1cloud.common.feature.db.T1Database;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {
    /**
     * Login flag, changed only through logined() and logouted(). logout() leaves it as it is, so
     * clearing user data and clearing this flag are separate calls.
     */
    public boolean isLogin = false;
    private String baseurl;
    UserBeanData userBeanData;
    public boolean isAdClick = false;
    public int clickAdInt = 0;
    private String navUrl, apiUrl, motdApiUrl, mc3fUrl, mc3deeplink, searchUrl, helpUrl;
    /**
     * Forum session values kept in memory only. Their getters and setters below just store and
     * return them, and logout() does not reset them.
     */
    private String saltkey, lastvisit, lastact, ulastactivity, auth, lastcheckfeed, loginhash, formhash;
    private String nickname;
    private String username;
    /**
     * Default game package name. initPath() reads its own "packagename" preference and does not
     * use this field.
     */
    private String mcPackname = "com.mojang.minecraftpe";
    @SuppressLint("SdCardPath")
    private String mcVersion;
    private String userid;
    private int userqq;
    /**
     * Starts as the external storage root, and initPath() appends the game subfolder to it.
     * Calling initPath() a second time would append the subfolder again.
     */
    private String gameFilesDir = Environment.getExternalStorageDirectory().getPath();
    private AgentWeb ClubWebView;
    /**
     * 用于存储已打开文件路径
     */
    private String openedFile;
    /**
     * 定义数据库
     */
    private T1Database db;
    /**
     * 定义OkHttpClient
     */
    OkHttpClient client;


    /**
     * Runs after attachBaseContext. initPath() must run before openedFile is set, so that the
     * opened path starts at the game folder and not at the bare storage root. mcVersion starts as
     * "0" until setMcVersion replaces it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        baseurl = "https://forum.example/";
        navUrl = "https://p.forum.example/api.php";
        apiUrl = "https://p.forum.example/";
        helpUrl = "https://forum.example/p/mchelp";
        motdApiUrl = "https://motd.imc.re/api?host=";
        mc3fUrl = "https://bbs.mc3f.cn/";
        searchUrl = "https://bbs.mc3f.cn/search.php?mod=forum&mobile=2";
        mcVersion = "0";
        initPath();
        // One client for the whole process, handed out by getClient().
        client = new OkHttpClient.Builder().build();
        StatService.autoTrace(this);
        openedFile = gameFilesDir;
        // The database credentials come from string resources, and the handle is fetched only
        // after this init call.
        T1Cloud.initDB(getString(R.string.t1_db_key), getString(R.string.t1_db_secret));
        db = T1Cloud.getDatabase();
    }

    /**
     * Clears the user's identity: qq becomes 0, userid becomes the string "0" (not null), and
     * nickname and profile data become null. isLogin and the session strings stay untouched;
     * logouted() is the call that clears the flag.
     */
    public void logout() {
        setUserqq(0);
        setUserid("0");
        setNickname(null);
        setUserBeanData(null);
    }

    public String getBaseurl() {
        return baseurl;
    }

    public void setBaseurl(String baseurl) {
        this.baseurl = baseurl;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getNavUrl() {
        return navUrl;
    }

    public void setNavUrl(String navUrl) {
        this.navUrl = navUrl;
    }

    public String getMotdApiUrl() {
        return motdApiUrl;
    }

    public void setMotdApiUrl(String motdApiUrl) {
        this.motdApiUrl = motdApiUrl;
    }

    public String getMc3fUrl() {
        return mc3fUrl;
    }

    public void setMc3fUrl(String mc3fUrl) {
        this.mc3fUrl = mc3fUrl;
    }

    public String getMc3deeplink() {
        return mc3deeplink;
    }

    public void setMc3deeplink(String mc3deeplink) {
        this.mc3deeplink = mc3deeplink;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUserqq(int userqq) {
        this.userqq = userqq;
    }

    public int getUserqq() {
        return userqq;
    }


    public String getNickname() {
        return this.nickname;
    }

    public void setUserBeanData(UserBeanData userBeanData) {
        this.userBeanData = userBeanData;
    }

    public UserBeanData getUserBeanData() {
        return this.userBeanData;
    }

    public void setOpenedFile(String openedFile) {
        this.openedFile = openedFile;
    }

    public OkHttpClient getClient() {
        return this.client;
    }

    public T1Database getDb() {
        return this.db;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getGameFilesDir() {
        return this.gameFilesDir;
    }

    public String getOpenedFile() {
        return this.openedFile;
    }

    public String getMcVersion() {
        return mcVersion;
    }

    public void setMcVersion(String mcVersion) {
        this.mcVersion = mcVersion;
    }

    /**
     * Points the opened path back at the game folder. ResActivity calls this in onCreate and
     * onRestart, so browsing starts from the root again.
     */
    public void initOpened() {
        this.openedFile = gameFilesDir;
    }

    public String getMcPackname() {
        return mcPackname;
    }

    public void setMcPackname(String mcPackname) {
        this.mcPackname = mcPackname;
    }

    public AgentWeb getClubWebView() {
        return ClubWebView;
    }

    public void setClubWebView(AgentWeb clubWebView) {
        ClubWebView = clubWebView;
    }

    /**
     * 转换储存路径
     */
    @SuppressLint("SdCardPath")
    void initPath() {
        // Reads the "path" preference, which defaults to "new". With storage root R, the value
        // "old" gives R/games/com.mojang. Any other value, with no "packagename" stored, gives
        // R/Android/data/com.mojang.minecraftpe/files/games/com.mojang.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String path = sharedPref.getString("path", "new");
        if (path.equals("old")) {
            gameFilesDir = gameFilesDir + ("/games/com.mojang");
        } else {
            String pkname = sharedPref.getString("packagename", "com.mojang.minecraftpe");
            gameFilesDir = gameFilesDir + ("/Android/data/" + pkname + "/files/games/com.mojang");
        }
    }

    public void logined() {
        this.isLogin = true;
    }

    public void logouted() {
        this.isLogin = false;
    }

    /**
     * Runs before onCreate, so the update-check SDK starts before any other setup in this class.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        initPgyerSDK(this);
    }


    /**
     * 初始化蒲公英
     *
     * @param context
     */
    private static void initPgyerSDK(MyApplication context) {
        // Only the update-check feature is enabled.
        new PgyerSDKManager.Init()
                .setContext(context)
                .enable(Features.CHECK_UPDATE)

                .start();
    }


    public String getSaltkey() {
        return saltkey;
    }

    public void setSaltkey(String saltkey) {
        this.saltkey = saltkey;
    }

    public String getLastvisit() {
        return lastvisit;
    }

    public void setLastvisit(String lastvisit) {
        this.lastvisit = lastvisit;
    }

    public String getLastact() {
        return lastact;
    }

    public void setLastact(String lastact) {
        this.lastact = lastact;
    }

    public String getUlastactivity() {
        return ulastactivity;
    }

    public void setUlastactivity(String ulastactivity) {
        this.ulastactivity = ulastactivity;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getLastcheckfeed() {
        return lastcheckfeed;
    }

    public void setLastcheckfeed(String lastcheckfeed) {
        this.lastcheckfeed = lastcheckfeed;
    }

    public String getFormhash() {
        return formhash;
    }

    public void setFormhash(String formhash) {
        this.formhash = formhash;
    }

    public String getLoginhash() {
        return loginhash;
    }

    public void setLoginhash(String loginhash) {
        this.loginhash = loginhash;
    }

}
