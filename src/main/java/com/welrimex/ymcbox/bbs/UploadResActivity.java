/*
 * Form for posting a new forum thread. Users who are not logged in are sent to LoginActivity, and
 * banned users have the app killed. A spinner picks the category, whose position is sent as the
 * forum id. A slider captcha sets isChecked. Submit then checks the fields and posts the thread
 * through OkHttp, using a PersistenceCookieJar that reads cookies from the WebView's CookieManager
 * and writes response cookies back into it. The upload button opens an image host page in
 * WebActivity.
 */
package com.welrimex.ymcbox.bbs;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welrimex.ymcbox.MyApplication;
import com.welrimex.ymcbox.R;
import com.welrimex.ymcbox.View.Me.LoginActivity;
import com.welrimex.ymcbox.View.WebActivity;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.luozm.captcha.Captcha;
import com.simple.spiderman.utils.SpiderManUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadResActivity extends AppCompatActivity {
    /**
     * Spinner position as a string, used as the fid in both the form and the post URL, e.g.
     * position 3 gives "3"; it is "无" when the spinner reports no selection, which blocks submit.
     */
    String type;
    /**
     * Entry of R.array.res_type at the selected position; it is put in brackets before the
     * subject.
     */
    String typeName;
    /**
     * Set by the captcha listener and reset on each submit that passes the check, so every post
     * needs a freshly solved captcha.
     */
    boolean isChecked = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_res);
        Toolbar toolbar = findViewById(R.id.toolbar);
        MyApplication application = (MyApplication)getApplication();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextInputEditText title = findViewById(R.id.title);
        TextInputEditText url = findViewById(R.id.url);
        TextInputEditText icon = findViewById(R.id.icon);
        EditText img = findViewById(R.id.img);
        MultiAutoCompleteTextView description = findViewById(R.id.description);
        Captcha captCha = findViewById(R.id.captCha);
        Button upload = findViewById(R.id.upload);
        Button submit = findViewById(R.id.submit);
        Spinner spinner = findViewById(R.id.types);
        // The fifth failure calls onMaxFailed, which kills the app.
        captCha.setMaxFailedCount(5);
        application.getDb();
        if(application.getUserBeanData()== null){
            // LoginActivity is started on top while this activity stays below it.
            startActivity(new Intent(this, LoginActivity.class));
        }else if(application.getUserBeanData().getBanned()){
            SpiderManUtils.killApp();
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the res_type array, so the spinner's entries must be in the
                // same order as that array.
                String[] type = getResources().getStringArray(R.array.res_type);
                typeName=type[position];
                // Qualified so the field is written and not the local array that is also named
                // type.
                UploadResActivity.this.type=String.valueOf(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                type = "无";
            }
        });
        // 提交
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both a solved captcha and a chosen category are required before any field is
                // read.
                if(isChecked && !type.equals("无")){
                    // Reset before the blank check, so a rejected empty form also needs the
                    // captcha solved again.
                    isChecked = false;
                    String ltitle = title.getText().toString();
                    String lurl = url.getText().toString();
                    String licon = icon.getText().toString();
                    String limg = img.getText().toString();
                    String ldescription = description.getText().toString();
                    if (!ltitle.isEmpty() && !lurl.isEmpty() && !licon.isEmpty() && !limg.isEmpty() && !ldescription.isEmpty()){
                        OkHttpClient.Builder mBuilder = new OkHttpClient.Builder();
                        // A new client is built for each submit. Its cookie jar sends the cookies
                        // the WebView holds for the request URL.
                        mBuilder.cookieJar(new PersistenceCookieJar(UploadResActivity.this));
                        OkHttpClient client = mBuilder.build();
                        // The body carries formhash, fid, the subject built as "[typeName]title",
                        // and the description followed by a separator line.
                        RequestBody body = new FormBody.Builder()
                                 .add("formhash", String.valueOf(application.getFormhash()))
                                 .add("fid", type)
                                 .add("subject" ,"["+typeName+"]"+ltitle)
                                 .add("message", ldescription + "\n______\n")
                                 .build();
                        // For type "3" the path becomes
                        // "forum.php?mod=post&action=newthread&fid=3&topicsubmit=yes" on the
                        // application's base URL.
                        Request request = new Request.Builder()
                                .url(application.getBaseurl() + "forum.php?mod=post&action=newthread&fid=" + type + "&topicsubmit=yes")
                                .post(body).build();
                        // Runs asynchronously. OkHttp follows redirects by default, so onResponse
                        // sees the request of the last page in the chain.
                        client.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                ToastUtils.showLong("发布失败");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // An accepted thread redirects to its page, whose address holds its tid
                                if (response.isSuccessful() && response.request().url().queryParameter("tid") != null) {
                                    ToastUtils.showLong("发布成功");
                                } else {
                                    ToastUtils.showLong("发布失败");
                                }
                                // Closes the response so its connection is released.
                                response.close();
                            }
                        });
                    }else{
                        // Shown when any of the five fields is empty; the request is not sent.
                        ToastUtils.showLong("不能留空");
                    }
                }else{
                    ToastUtils.showLong("验证码错误或未选择分类");
                }
            }
        });
        // 验证码实现
        captCha.setCaptchaListener(new Captcha.CaptchaListener() {
            @Override
            public String onAccess(long time) {
                // Success unlocks submit until the next attempt to submit.
                isChecked = true;
                return "成功"+":"+time+"毫秒";
            }

            @Override
            public String onFailed(int count) {
                ToastUtils.showShort("你没事吧");
                // A failed slide takes back an earlier success.
                isChecked = false;
                return "失败:"+count+"次";
            }

            @Override
            public String onMaxFailed() {
                ToastUtils.showShort("爬");
                SpiderManUtils.killApp();
                return "失败次数过多:爬";
            }
        });
        // 上传按钮 指向 imgse(< _ <)
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes TITLE and URL extras to WebActivity so the image host opens inside the
                // app.
                Intent intent = new Intent(UploadResActivity.this, WebActivity.class);
                intent.putExtra("TITLE", "上传图片");
                intent.putExtra("URL", "https://imgse.com/upload");
                UploadResActivity.this.startActivity(intent);

            }
        });
    }
    /**
     * Connects OkHttp with the WebView cookie store. Cookies from responses are written into
     * CookieManager, and each request reads its cookies back from CookieManager. The in-memory
     * cache is not what loadForRequest uses.
     */
    public class PersistenceCookieJar implements CookieJar {
        List<Cookie> cache = new ArrayList<>();
        /**
         * Held weakly; it is used only to create the CookieSyncManager instance.
         */
        WeakReference<Context> weakReference = null;

        public PersistenceCookieJar(Context context) {
            super();
            weakReference = new WeakReference<>(context);
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            cache.addAll(cookies);
            ArrayList<String> al = new ArrayList<>();
            // Each cookie becomes a bare "name=value" string, e.g. name "auth" and value "abc"
            // give "auth=abc", so its expiry, path and domain are not copied.
            for (Cookie cookie : cookies) {
                String s = cookie.name()+"="+cookie.value();
                al.add(s);
            }
            url.topPrivateDomain();
            // Cookies are always stored under the fixed forum domain, whatever host sent the
            // response.
            syncCookie(".forum.example", al);
        }

        /**
         * Replaces the WebView cookies with the given cookies for the forum domain.
         */
        private void syncCookie(String url, ArrayList<String> urlCookies) {
            CookieSyncManager.createInstance(weakReference.get());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // The store is emptied before the new cookies are set. Cookies from earlier responses
            // that are missing from this one are lost, and an empty list leaves the store empty.
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            if (urlCookies != null && urlCookies.size() > 0) {
                for (String cookie : urlCookies) {
                    cookieManager.setCookie(url, cookie);
                    // Each cookie is also set under the wildcard form of the domain.
                    cookieManager.setCookie("*.forum.example",cookie);
                }
            }
            cookieManager.getCookie(url);
            // From API 21 flush writes the cookies to storage; older versions sync through
            // CookieSyncManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            String urlString = url.toString();
            String cookies = CookieManager.getInstance().getCookie(urlString);
            if (cookies != null && !cookies.isEmpty()) {
                // CookieManager returns one header string; for example "a=1; b=2" splits into
                // "a=1" and " b=2", and each piece is parsed against the request URL.
                String[] cookieHeaders = cookies.split(";");
                List<Cookie> cookieList = new ArrayList<>(cookieHeaders.length);
                for (String header : cookieHeaders) {
                    cookieList.add(Cookie.parse(url, header));
                }
                return cookieList;
            }
            // With no stored cookies the request goes out without a Cookie header.
            return Collections.emptyList();
        }
    }

}
