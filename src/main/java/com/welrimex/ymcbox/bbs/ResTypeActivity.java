/*
 * Shows a web page named by the launching intent in a WebView under a toolbar whose title starts
 * as the TITLE extra and then follows the page title. Links with schemes other than http, https
 * and ftp, and any download, are handed to other apps through VIEW intents. When a page asks for a
 * file, onShowFileChooser keeps the page's callback and a fresh camera file path in fields and
 * opens a chooser under request code 5. onActivityResult then hands the page one file URI, or
 * clearUploadMessage hands it null, and both clear the callback.
 */
package com.welrimex.ymcbox.bbs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ymcbox.Adapter.BaseRecyclerAdapter;
import com.welrimex.ymcbox.MyApplication;
import com.welrimex.ymcbox.R;
import com.welrimex.ymcbox.Util.BaseUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;

public class ResTypeActivity extends AppCompatActivity {
    /**
     * Callback from the page's file input, kept from onShowFileChooser until onActivityResult
     * answers it; it is set to null after each answer so it is not called twice.
     */
    ValueCallback<Uri[]> mUploadCallBackAboveL;
    /**
     * Absolute path the camera app is asked to write to, renamed each time the chooser opens;
     * onActivityResult falls back to it when the chooser returns no data URI.
     */
    String mCameraFilePath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_res_type);
        RecyclerView resRecyclerView = findViewById(R.id.recyclerview);
        ArrayList array = new ArrayList<>();
        BaseRecyclerAdapter mAdapter = new BaseRecyclerAdapter(array, this);
        mAdapter.notifyDataSetChanged();
        MyApplication application = (MyApplication)getApplication();
        String resType = getIntent().getStringExtra("TYPE");
        String  resCode= getIntent().getStringExtra("CODE");
        WebView wv = findViewById(R.id.web);
        Toolbar toolbar = findViewById(R.id.toolbar);
        Intent intent = getIntent();
        // Loaded at the end of onCreate, once every client is attached; the TITLE extra is shown
        // only until onReceivedTitle replaces it with the page's own title.
        String url = intent.getStringExtra("URL");
        String title = intent.getStringExtra("TITLE");
        String subtitle = null;
        toolbar.setTitle(title);
        try {
             subtitle = intent.getStringExtra("SUBTITLE");
            toolbar.setSubtitle(subtitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebSettings mWebSettings = wv.getSettings();
        mWebSettings.setSupportZoom(true);  //支持缩放
        mWebSettings.setDisplayZoomControls(true);
        // Pages cannot read local files, but JavaScript stays on so the javascript: snippets run
        // from onPageStarted can hide page elements.
        mWebSettings.setAllowFileAccess(false);
        mWebSettings.setAllowFileAccessFromFileURLs(false);
        mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        mWebSettings.setJavaScriptEnabled(true);
        // Lets https pages load http sub-resources instead of blocking them.
        mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        wv.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The WebView does not save downloads itself; the URL goes to whichever app
                // handles a browsable VIEW intent.
                Intent i = new Intent("android.intent.action.VIEW");
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default WebViewClient cancels the request, so a page with a certificate
                // error is not loaded.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Any scheme other than the three listed, such as a link into another app, is
                // opened outside the WebView; returning true stops the WebView loading it, even
                // when no app matches and only the toast is shown.
                if(!request.getUrl().getScheme().equals("http")&&!request.getUrl().getScheme().equals("https")&&!request.getUrl().getScheme().equals("ftp")){
                    Intent i = new Intent("android.intent.action.VIEW" , request.getUrl());
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.showShort("未安装对应app，无法识别目标地址。（如百度网盘、qq等）");
                    }
                    return true;
                }
                // For http, https and ftp, super returns false, so the WebView loads the page
                // itself.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The first script runs only when the XBOX extra is set or the URL contains
                // "xbox"; the next two run on every page start. Each one hides the first element
                // that carries the given class names.
                if(intent.getBooleanExtra("XBOX" , false) || url.indexOf("xbox")!=-1){
                    wv.loadUrl("javascript:(function() { document.getElementsByClassName('c-uhfh context-uhf c-sgl-stck c-category-header js')[0].style.display='none'; })()");
                }
                wv.loadUrl("javascript:(function() { document.getElementsByClassName('App-navigation')[0].style.display='none'; })()");
                wv.loadUrl("javascript:(function() { document.getElementsByClassName('Hero PageHero')[0].style.display='none'; })()");
            }
        });
        wv.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onReceivedTitle(WebView view, String s) {
                super.onReceivedTitle(view, s);
                toolbar.setTitle(s);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Kept so onActivityResult can answer the page after the chooser returns.
                mUploadCallBackAboveL = filePathCallback;
                /*intent 文件*/
                Intent fileInfo = new Intent(Intent.ACTION_GET_CONTENT);
                fileInfo.addCategory(Intent.CATEGORY_OPENABLE);
                fileInfo.setType("*/*");
                /*intent 拍照*/
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Named after the current time in milliseconds, e.g. "<external storage
                // root>/<millis>.jpg", so each chooser opening gets a new file.
                mCameraFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
                // The camera app is given a content URI for that file with authority packageName +
                // ".fileprovider"; getUriForFile throws if that provider's configured paths do not
                // cover the file.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ResTypeActivity.this, getPackageName() + ".fileprovider", new File(mCameraFilePath)));
                /*创建文件选择并调用拍照功能*/
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INTENT, fileInfo);
                // The camera intent is listed next to the apps that handle GET_CONTENT for any
                // type.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
                // Request code 5 is the one onActivityResult checks for.
                startActivityForResult(chooserIntent, 5);
                // Returning true tells the WebView this activity will answer filePathCallback.
                return true;
            }



            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The result is neither confirmed nor cancelled here; the value returned by super
                // decides how the WebView goes on with the alert.
                new AlertDialog.Builder(ResTypeActivity.this)
                        .setTitle("提示")
                        .setMessage(message)
                        .create()
                        .show();
                return super.onJsAlert(view, url, message, result);
            }
        });
        wv.loadUrl(url);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Results for other request codes go only to super.
            if (requestCode == 5) {
                /*先取选择器返回的文件，没有则使用拍照的文件*/
                Uri uri = null;
                // A cancelled result or a null intent leaves uri null, and then the camera file is
                // tried.
                if (null != data && resultCode == RESULT_OK) {
                    uri = data.getData();
                }
                /*如果uri为空，则使用创建文件选择时准备的拍照文件*/
                if (uri == null && !TextUtils.isEmpty(mCameraFilePath)) {
                    File f = new File(mCameraFilePath);
                    if (f.exists()) {
                        uri = Uri.fromFile(f);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    }
                }
                if (null != uri) {
                    String path = BaseUtils.PickUtils.getPath(this, uri);
                    File realFile = null;
                    if (!TextUtils.isEmpty(path) && null != (realFile = new File(path))) {
                        if (realFile.exists() && realFile.isFile()) {
                            uri = Uri.fromFile(realFile);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mUploadCallBackAboveL != null && uri != null) {
                                mUploadCallBackAboveL.onReceiveValue(new Uri[]{uri});
                                mUploadCallBackAboveL = null;
                                // Returning here skips clearUploadMessage, so the callback is
                                // answered once.
                                return;
                            }
                        }
                    }
                }
                // Every other outcome, such as a cancel, a missing photo or a path that does not
                // resolve, answers the page with null. The WebView needs an answer to each
                // callback before its file input can open the chooser again.
                clearUploadMessage();
            }
        }

        /**
         * Does nothing when the callback has already been answered and cleared.
         */
        private void clearUploadMessage() {
            if (mUploadCallBackAboveL != null) {
                mUploadCallBackAboveL.onReceiveValue(null);
                mUploadCallBackAboveL = null;
            }
        }

};
