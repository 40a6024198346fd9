/*
 * Shows a forum login form that fills in saved credentials, requires a passed slider captcha
 * before each attempt, and signs in with two chained HTTP requests. A login click runs dologin on
 * a new thread. dologin loads the login page to scrape formhash, loginhash and the saltkey,
 * lastact and lastvisit cookies, then posts the credentials along with those values. When the
 * reply contains the welcome-back text, the credentials go into this activity's preferences, and
 * session values, the user id and a UserBeanData go onto MyApplication, where other screens read
 * isLogin. The check flag, shared by the captcha listener and dologin, gates each attempt.
 */
package com.welrimex.ymcbox.View.Me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welrimex.ymcbox.Bean.UserBeanData;
import com.welrimex.ymcbox.MyApplication;
import com.welrimex.ymcbox.R;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.luozm.captcha.Captcha;
import com.simple.spiderman.utils.SpiderManUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class LoginActivity extends AppCompatActivity {
    MyApplication myApplication;
    /**
     * Shared by every instance of the activity. The builder sets no cookie jar, so session cookies
     * from the first response are copied into the second request's Cookie header by hand.
     */
    static final OkHttpClient client = new OkHttpClient.Builder()
            .build();
    /**
     * Set true only by a captcha pass and cleared by captcha failure and by every dologin call, so
     * one pass allows at most one login attempt.
     */
    boolean check = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        EditText usernameE = findViewById(R.id.username);
        EditText passwordE = findViewById(R.id.password);
        Button loginButton = findViewById(R.id.login);
        Button registerButton = findViewById(R.id.register);
        TextView forgetText = findViewById(R.id.forget);
        Captcha captchaView = findViewById(R.id.captCha);
        myApplication = (MyApplication) getApplication();

        // getPreferences is private to this activity; the success callback in dologin writes the
        // same two keys.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        String username = preferences.getString("username", "");
        String password = preferences.getString("password", "");

        // Fills in the fields only when both values are stored; a username without a password is
        // not shown.
        if (!(username.isEmpty() || password.isEmpty())) {
            usernameE.setText(username);
            passwordE.setText(password);
        }

        captchaView.setCaptchaListener(new Captcha.CaptchaListener() {
            @Override
            public String onAccess(long time) {
                // Lets the next login click get past the gate in dologin.
                check = true;
                return "成功:" + time + "毫秒";
            }

            @Override
            public String onFailed(int failedCount) {
                ToastUtils.showShort("你没事吧");
                check = false;
                return "失败:" + failedCount + "次";
            }

            @Override
            public String onMaxFailed() {
                ToastUtils.showShort("爬");
                // Reaching the captcha's failure limit ends the whole app, not just this screen.
                SpiderManUtils.killApp();
                return "失败次数过多:爬";
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network calls and the file writes in dologin run off the main thread; its
                // IOException is only printed here.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dologin(usernameE.getText().toString(), passwordE.getText().toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                // Reset right after the thread starts, so every login click needs a fresh captcha
                // solve before the next one.
                captchaView.reset(false);
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Returns as soon as the first request is queued; the outcome reaches the user only through
     * toasts and through the values stored on MyApplication inside the callbacks. Requires
     * non-empty fields and a passed captcha.
     */
    public void dologin(String username, String password) throws IOException {
        if (username.isEmpty() || password.isEmpty()) {
            ToastUtils.showShort("不能为空");
            check = false;
            return;
        }
        // Consumes the captcha pass. Without one, the user sees a wrong-password toast and nothing
        // is sent.
        if (check) {
            check = false;
        } else {
            ToastUtils.showShort("密码错误");
            check = false;
            return;
        }
        final String url = myApplication.getBaseurl() + "member.php?mod=logging&action=login";
        // The login page supplies formhash, loginhash and the session cookies needed for the login post
        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", "Mozilla/5.0(WindowsNT6.1;WOW64)AppleWebKit/537.36(KHTML,likeGecko)Chrome/65.0.3314.0Safari/537.36SE2.XMetaSr1.0")
                .header("Referer", myApplication.getBaseurl() + "member.php?mod=logging&action=login")
                .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8").build();
        // Asynchronous: both callbacks run on OkHttp threads, and the second request is queued
        // only from inside this one.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.showShort("登录失败");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                // substringBetween yields null when a marker is missing, but only a missing
                // formhash stops the login below.
                String FormHash = StringUtils.substringBetween(text, "name=\"formhash\" value=\"", "\"");
                String LoginHash = StringUtils.substringBetween(text, "loginhash=", "\"");
                // Headers.toString puts each header on its own "name: value" line, so the cookie
                // values are cut from the Set-Cookie lines, taking the first match of each.
                String head = response.headers().toString();
                String SaltKey= StringUtils.substringBetween(head,"saltkey=",";");
                String LastAct=StringUtils.substringBetween(head,"lastact=",";");
                String LastVisit=StringUtils.substringBetween(head,"lastvisit=",";");
                // The page, the headers and the formhash are written to the app's files directory,
                // and each attempt overwrites them.
                File aTest = new File(LoginActivity.this.getFilesDir(), "atest.txt");
                File qTest = new File(LoginActivity.this.getFilesDir(), "qtest.txt");
                File tTest = new File(LoginActivity.this.getFilesDir(), "ttest.txt");
                FileUtils.writeStringToFile(aTest,text,"utf-8");
                FileUtils.writeStringToFile(qTest,head,"utf-8");
                // The empty-string prefix makes a missing formhash write as the text "null"
                // instead of throwing.
                FileUtils.writeStringToFile(tTest,""+FormHash,"utf-8");
                if (FormHash == null) {
                    ToastUtils.showShort("登录失败");
                    return;
                }
                // cookietime 2592000 is 30 days in seconds (30 × 86400). questionid 0 with an
                // empty answer sends no security question.
                FormBody requestBody = new FormBody.Builder()
                        .add("formhash", FormHash)
                        .add("referer", "https://bbs.forum.example/./")
                        .add("loginfield", "username")
                        .add("username", username)
                        .add("password", password)
                        .add("cookietime", "2592000")
                        .add("questionid", "0")
                        .add("answer", "")
                        .build();
                // The scraped loginhash goes into the query string, and the three scraped cookies
                // are rebuilt under the site's prefixed names.
                Request request = new Request.Builder().url(myApplication.getBaseurl() + "member.php?mod=logging&action=login&loginsubmit=yes&loginhash=" + LoginHash + "&inajax=1")
                        .header("Host", "bbs.forum.example")
                        .header("User-Agent", "WOW64)AppleWebKit/537.36(KHTML,likeGecko)Chrome/65.0.3314.0Safari/537.36SE2.XMetaSr1.0")
                        .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8")
                        .header("Referer", "https://bbs.forum.example/member.php?mod=logging&action=login")
                        .header("Cookie", "wMZR_2132_saltkey=" + SaltKey + "; wMZR_2132_lastvisit=" + LastVisit + ";wMZR_2132_lastact=" + LastAct).post(requestBody).build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        check = false;
                        ToastUtils.showShort("登录失败1");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String str = response.body().string();
                        // Success is judged only by the welcome-back text in the body, and any
                        // other reply counts as a failure.
                        if (str.indexOf("欢迎您回来") != -1) {
                            ToastUtils.showShort("登录成功");
                            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("username", username);
                            editor.putString("password", password);
                            // commit writes synchronously, which is acceptable on this OkHttp
                            // callback thread.
                            editor.commit();
                            PathUtils.getExternalAppDcimPath();
                            // finish only closes the screen; the rest of this callback still runs
                            // and stores the session on MyApplication.
                            finish();
                            // These session values are cut from the response body text, not its
                            // headers, and become null if their markers are absent.
                            String auth = StringUtils.substringBetween(str, "wMZR_2132_auth=", ";");
                            String ulastactivity = StringUtils.substringBetween(str, "wMZR_2132_ulastactivity=", ";");
                            String lastact = StringUtils.substringBetween(str, "wMZR_2132_lastact=", ";");
                            String lastcheckfeed = StringUtils.substringBetween(str, "wMZR_2132_lastcheckfeed=", ";");
                            myApplication.setAuth(auth);
                            myApplication.setUlastactivity(ulastactivity);
                            myApplication.setLastact(lastact);
                            myApplication.setLastcheckfeed(lastcheckfeed);
                            myApplication.setFormhash(FormHash);
                            myApplication.setLoginhash(LoginHash);
                            myApplication.setSaltkey(SaltKey);
                            myApplication.setLastvisit(LastVisit);
                            // The uid is read from the inline script between the two markers; if
                            // that block is missing, js and then uid are null.
                            String js=StringUtils.substringBetween(str,"var STYLEID","DYNAMICURL");
                            String uid = StringUtils.substringBetween(js," discuz_uid = '","'");
                            myApplication.setUserid(uid);
                            UserBeanData userBeanData = new UserBeanData();
                            userBeanData.setId(uid);
                            userBeanData.setUsername(username);
                            userBeanData.setBanned(false);
                            myApplication.setUserBeanData(userBeanData);
                            // Set last, after the user data is in place, because MeFragment checks
                            // this flag to decide whether it needs a login.
                            myApplication.isLogin=true;
                        } else {
                            ToastUtils.showShort("登录失败2");
                        }
                    }
                });
            }
        });
        // Runs right after the first request is queued, so the flag is already cleared before
        // either callback runs.
        check = false;
    }
}
