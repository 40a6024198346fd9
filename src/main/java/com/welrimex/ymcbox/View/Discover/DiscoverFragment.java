/*
 * Shows the forum's "tags" page in an AgentWeb view and routes navigation away from it into
 * WebActivity. onCreateView builds the view, loads the page and registers the RouteChanged and
 * Bedrockbox bridge objects for page script. It then sets a WebView client that opens links in
 * WebActivity, sends downloads to an outside app, and saves long-pressed images to
 * Pictures/mcDownload on a worker thread through imageFile. Everything reaches the page through
 * the tagsView field.
 */
package com.welrimex.ymcbox.View.Discover;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.hutool.core.io.FileUtil;
import cn.hutool.http.HttpUtil;

import com.welrimex.ymcbox.MainActivity;
import com.welrimex.ymcbox.MyApplication;
import com.welrimex.ymcbox.R;
import com.welrimex.ymcbox.View.WebActivity;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebViewClient;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.IOException;

public class DiscoverFragment extends Fragment {

    String newFilePath ;
    /**
     * Assigned once by the builder chain; the bridge objects and the long-press handler use it to
     * reach the page.
     */
    public AgentWeb tagsView;


    public static DiscoverFragment newInstance() {
        return new DiscoverFragment();
    }

    /**
     * Turns an image URL into Pictures/mcDownload plus the name after the last "/", so
     * ".../img/cat.jpg" gives mcDownload/cat.jpg. A name whose canonical parent differs from that
     * folder, such as "..", or a path that fails to resolve, yields null.
     */
    private static File imageFile(String imageUrl) {
        File dir = new File(PathUtils.getExternalStoragePath() + "/Pictures/mcDownload/");
        File target = new File(dir, StringUtils.substringAfterLast(imageUrl, "/"));
        try {
            if (!dir.getCanonicalFile().equals(target.getCanonicalFile().getParentFile())) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return target;
    }

    private DiscoverViewModel mViewModel;

    @SuppressLint("JavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View root = inflater.inflate(R.layout.discover_fragment, container, false);
        FloatingActionButton fab = root.findViewById(R.id.add);
        LinearLayout view = root.findViewById(R.id.view);
        String[] mList;
        Resources res = getResources();
        mList = res.getStringArray(R.array.res_type);
        final MyApplication myApplication = (MyApplication)this.getActivity().getApplication();
        RecyclerView recyclerview = root.findViewById(R.id.recyclerview);
        MainActivity activity =(MainActivity)getActivity();
        // The page this fragment opens on; routeChanged compares against its path "/tags".
        String url = myApplication.getBaseurl() + "tags";

        // Launches the compose page in WebActivity with a title and the hidebar flag.
        fab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("URL", myApplication.getBaseurl()+"compose");
                intent.putExtra("TITLE","发布主题");
                intent.putExtra("hidebar", true);
                startActivity(intent);
            }
        });

        // Passed to the builder: web URLs stay in this view, while other schemes go to an outside
        // app through ACTION_VIEW, with a toast when no app handles them. Both branches return
        // true, so the WebView never loads the URL on its own.
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (url.startsWith("https://") || url.startsWith("http://")) {
                    view.loadUrl(url);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(request.getUrl());
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.showShort("启动失败，请重试");
                    }
                }
                return true;
            }
        };

        // Puts a full-size AgentWeb into the view container with a blue progress indicator and
        // starts loading the tags URL.
        tagsView = AgentWeb.with(getActivity())//传入Activity or Fragment
                .setAgentWebParent(root.findViewById(R.id.view), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件
                .useDefaultIndicator(Color.BLUE)// 使用默认进度条
                .setWebViewClient(webViewClient)//设置WebViewClient
                .setSecurityType(AgentWeb.SecurityType.DEFAULT_CHECK)
                .createAgentWeb()
                .ready()
                .go(url);
        // When page script reports a path other than "/tags", this calls the page's
        // routedByAndroidtags function and opens WebActivity on the base URL plus the path after
        // its first "/". For example, "/t/news" becomes baseurl + "t/news". It runs on the
        // WebView's JavaScript thread.
        Object obj = new Object() {
            @JavascriptInterface
            public void routeChanged (String url) {
                    if (!url.equals("/tags")){
                        tagsView.getJsAccessEntrace().quickCallJs("routedByAndroidtags");
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("URL", myApplication.getBaseurl() + StringUtils.substringAfter(url, "/"));
                        startActivity(intent);
                    }
                }
        };
        tagsView.getJsInterfaceHolder().addJavaObject("RouteChanged", obj);
        // Page script can call Bedrockbox.hideBar(), which calls the page's hideBar function in
        // return.
        Object objbe = new Object() {
            @JavascriptInterface
            public void hideBar() {
                tagsView.getJsAccessEntrace().quickCallJs("hideBar");
            }
        };
        tagsView.getJsInterfaceHolder().addJavaObject("Bedrockbox", objbe);
        // Calls the page's hideBar function once from here, right after the bridges are added.
        tagsView.getJsAccessEntrace().quickCallJs("hideBar");
        WebView webView = tagsView.getWebCreator().getWebView();
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        // Script is turned on so the page and the bridge objects can run.
        webView.getSettings().setJavaScriptEnabled(true);

        Toolbar toolbar = activity.toolbar;


        // After a toast, any download URL is handed to an outside app through ACTION_VIEW.
        webView.setDownloadListener(new DownloadListener() {


            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                ToastUtils.showShort("将跳转到浏览器下载");
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                startActivity(intent);
            }

        });
        // Set on the WebView after the builder, and it takes over from the builder's client
        // because a WebView has one client. Each navigation it handles opens in WebActivity and
        // returns true.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("URL", request.getUrl().toString());
                startActivity(intent);
                return true;
            }
        });

        // Only image hits, including images inside links, start a save and return true. Other
        // targets, and images without a URL, return false and keep the default behaviour.
        tagsView.getWebCreator().getWebView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Runnable saveImage;

                WebView.HitTestResult result = tagsView.getWebCreator().getWebView().getHitTestResult();
                if (result != null) {
                    int type = result.getType();
                    if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        final String imageUrl = result.getExtra();

                        // 检查imageUrl是否为null或为空，如果是则不执行保存操作
                        if (imageUrl == null || imageUrl.isEmpty()) {
                            return false;
                        }

                        saveImage = new Runnable() {

                            @Override
                            public void run() {
                                // 保存图片的路径
                                File target = imageFile(imageUrl);
                                // A null target means the file name would fall outside mcDownload
                                // or could not be resolved, so the save stops silently.
                                if (target == null) {
                                    return;
                                }
                                // Written from the worker thread. With several saves running, it
                                // holds whichever one got here last, so the toast names target.
                                newFilePath = target.getPath();
                                try {
                                    // Runs on the worker thread; a failure of the download or the
                                    // file write shows the failure toast instead.
                                    HttpUtil.downloadFile(imageUrl, target);
                                    ToastUtils.showShort("已保存至："+target.getPath());
                                } catch (Exception e) {
                                    ToastUtils.showShort("保存失败");
                                }
                            }
                        };
                        // A new thread per long press, so several saves may overlap.
                        new Thread(saveImage).start();

                        return true;
                    }
                }
                return false;
            }
        });



        // Lets pages open extra windows, including through script without a user tap.
        WebSettings settings = tagsView.getAgentWebSettings().getWebSettings();
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        return root;
    }


}
