/*
 * An in-app browser built on AgentWeb, set up by the URL, TITLE, SUBTITLE and hidebar intent
 * extras. shareUrl holds the address the share menu sends: it starts as a default, takes the
 * launch URL, and then takes each http or https link the user follows. Other link schemes and all
 * downloads are handed to outside apps with ACTION_VIEW. The back key first steps back through
 * page history and closes the screen only when there is none left.
 */
package com.welrimex.ymcbox.View;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welrimex.ymcbox.MyApplication;
import com.welrimex.ymcbox.R;
import com.blankj.utilcode.util.ToastUtils;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;

public class WebActivity extends AppCompatActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private ValueCallback<Uri[]> mUploadCallBackAboveL;
    private String mCameraFilePath;
    private AgentWeb mAgentWeb;
    /**
     * Used for sharing only when no URL extra was given and no web link has been followed yet.
     */
    String shareUrl = "https://bedrock.site.example";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        //定义组件
        webView = findViewById(R.id.web);
        progressBar = findViewById(R.id.progressBar);
        LinearLayout web_view = findViewById(R.id.view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        MyApplication myApplication = (MyApplication) this.getApplication();
        //定义Toolbar
        setSupportActionBar(toolbar);
        //接收intent
        Intent intent = getIntent();
        //初始化链接
        String url = intent.getStringExtra("URL");
        if(url!=null){shareUrl=url;}
        //获取标题与是否隐藏bar
        String title = intent.getStringExtra("TITLE");
        // Defaults to false, and when it is true JavaScript is enabled and each finished page is
        // scrolled down.
        boolean isHidebar=intent.getBooleanExtra("hidebar",false);
        //判断措施
        if(!(title==null)){
            // An empty title counts as no title, so onReceivedTitle will use the page's own title
            // instead.
            if(!title.isEmpty()) {
                toolbar.setTitle(title);
                setTitle(title);
            }
        }
        try {
            String subtitle = intent.getStringExtra("SUBTITLE");
            toolbar.setSubtitle(subtitle);
        }catch (Exception e){
            //不显示副标题
            e.printStackTrace();
        }

        //WebView 的设置
        //检查请求
        WebViewClient webViewClient = new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String requestUrl = request.getUrl().toString();
                // Web links load in this same view and become the share address, while any other
                // scheme, for example tel:, is offered to another app.
                if (requestUrl.startsWith("https://")||requestUrl.startsWith("http://")) {
                    view.loadUrl(requestUrl);
                    shareUrl=request.getUrl().toString();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(request.getUrl());
                    try{
                        startActivity(intent);
                    }catch (ActivityNotFoundException e){
                        ToastUtils.showShort("未安装对应app，无法识别目标地址。（如百度网盘、qq等）");
                    }

                }
                // Returning true in both branches tells the WebView the app has handled the
                // request itself.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page must exist before the script below can scroll it down.
                if(isHidebar){
                    view.loadUrl("javascript:window.scrollTo(0,47.5);");
                }
            }
        };
        //加载
        WebChromeClient webChromeClient = new WebChromeClient(){

            @Override
            public void onReceivedTitle(WebView view, String s) {
                super.onReceivedTitle(view, s);
                // title is the launch extra, so the page title is shown only when no usable TITLE
                // was passed.
                if(title==null||title.isEmpty()){
                    toolbar.setTitle(s);
                    setTitle(s);
                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
                // The check uses the launch URL and not the current page, so a session started on
                // a club.site.example address never shows a site icon, even after leaving that
                // site.
                if(icon!=null&&!url.contains("club.site.example")){
                    Drawable drawable = new BitmapDrawable(getResources(), icon);
                    toolbar.setLogo(drawable);
                }
            }

        };

        // AgentWeb creates its own WebView inside the view layout, and it is that WebView, not the
        // webView field, that the settings and listeners below act on.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(web_view.findViewById(R.id.view), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb的父控件
                .useDefaultIndicator(Color.BLUE)
                .setWebViewClient(webViewClient)
                .setWebChromeClient(webChromeClient)
                .setSecurityType(AgentWeb.SecurityType.DEFAULT_CHECK)
                .createAgentWeb()
                .ready()
                .go(url);

        // The share address is set to the launch URL, if one was given, after loading starts.
        // Later http links overwrite it.
        if(url!=null){shareUrl = url;}

        // This local variable shadows the field and refers to the WebView that AgentWeb actually
        // displays.
        WebView webView = mAgentWeb.getWebCreator().getWebView();
        if(isHidebar){
            // JavaScript must be on before the javascript: URL that onPageFinished loads can run.
            // It scrolls the page down.
            webView.getSettings().setJavaScriptEnabled(true);
        }

        // Exposes an object named Bedrockbox to page scripts: when the page calls
        // Bedrockbox.hideBar(), quickCallJs runs the page's own hideBar function in return.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("Bedrockbox", new Object() {
            @JavascriptInterface
            public void hideBar() {
                mAgentWeb.getJsAccessEntrace().quickCallJs("hideBar");
            }
        });

        //设置下载
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                ToastUtils.showShort("将跳转到浏览器下载");
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    startActivity(intent);
                }catch (ActivityNotFoundException e){
                    ToastUtils.showShort("启动失败，请重试");
                }
            }
        });

        //返回键
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    //Toolbar 选项设置
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // shareUrl is the last web address recorded by shouldOverrideUrlLoading, or the launch or
        // default address before any link is followed.
        if (item.getItemId() == R.id.share){
            Intent shareIntent = new Intent();//创建Intent对象
            shareIntent.setAction(Intent.ACTION_SEND);//设置Intent对象动作
            shareIntent.setType("text/plain");//设置Intent对象传输的数据类型
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);//将要分享的内容附加到Intent对象上
            // 调用系统分享程序
            Intent chooser = Intent.createChooser(shareIntent, "想分享到哪呢");
            startActivity(chooser);
        }
        // The superclass is still called after sharing, and its result is what this method
        // returns.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web, menu);
        return super.onCreateOptionsMenu(menu);
    }
    //返回键 设置
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // back() reports whether AgentWeb could go back in history, so every back press is
            // consumed either by navigating or by closing the screen.
            if(mAgentWeb.back()){
                return true;
            }else {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
