// Stand-in for AgentWeb (com.just.agentweb): a WebView wrapper built through a builder chain.
// Only the members the app calls; written from its callers.
package com.just.agentweb;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class AgentWeb {

    public enum SecurityType {DEFAULT_CHECK}

    public interface JsAccessEntrace {
        void quickCallJs(String method);
    }

    public interface JsInterfaceHolder {
        void addJavaObject(String name, Object object);
    }

    public interface WebCreator {
        WebView getWebView();
    }

    public interface IAgentWebSettings {
        WebSettings getWebSettings();
    }

    private final WebView webView;

    private AgentWeb(WebView webView) {
        this.webView = webView;
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    /** quickCallJs(m) runs the page's global function m(); callers may be on a JavaScript bridge thread. */
    public JsAccessEntrace getJsAccessEntrace() {
        // Only a bare function name is taken, and the function is called with no arguments; the
        // library's quickCallJs also passes arguments through to the page function.
        return method -> new Handler(Looper.getMainLooper()).post(() -> webView.evaluateJavascript(method + "()", null));
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return (name, object) -> webView.addJavascriptInterface(object, name);
    }

    public WebCreator getWebCreator() {
        return () -> webView;
    }

    public IAgentWebSettings getAgentWebSettings() {
        return webView::getSettings;
    }

    /** Goes back in the page history; false when there is none. */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** Every step of the chain: with → setAgentWebParent → useDefaultIndicator → … → ready → go. */
    public static class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams params;
        private Integer indicatorColor;
        private android.webkit.WebViewClient webViewClient;
        private WebChromeClient webChromeClient;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.params = params;
            return this;
        }

        public Builder useDefaultIndicator(int color) {
            indicatorColor = color;
            return this;
        }

        public Builder setWebViewClient(WebViewClient client) {
            webViewClient = client;
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient client) {
            webChromeClient = client;
            return this;
        }

        public Builder setSecurityType(SecurityType type) {
            // The type is ignored here, so no security check is applied; in the library it sets
            // how strictly the JavaScript interfaces added to the page are checked.
            return this;
        }

        public Builder createAgentWeb() {
            return this;
        }

        public Builder ready() {
            return this;
        }

        /** Builds the WebView inside the parent and loads url (nothing is loaded for null). */
        public AgentWeb go(String url) {
            WebView webView = new WebView(activity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(webViewClient != null ? webViewClient : new android.webkit.WebViewClient());
            WebChromeClient chrome = webChromeClient != null ? webChromeClient : new WebChromeClient();
            webView.setWebChromeClient(chrome);
            FrameLayout frame = new FrameLayout(activity);
            frame.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            if (indicatorColor != null) {
                ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                bar.setProgressTintList(ColorStateList.valueOf(indicatorColor));
                bar.setVisibility(View.GONE);
                int height = (int) (3 * activity.getResources().getDisplayMetrics().density);
                frame.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
                chrome.indicator = bar;
            }
            if (parent != null) {
                parent.addView(frame, params != null ? params : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (url != null && !url.isEmpty()) {
                webView.loadUrl(url);
            }
            return new AgentWeb(webView);
        }
    }
}
