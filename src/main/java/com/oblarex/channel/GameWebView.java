/*
 * WebView for the game page that turns JavaScript on and exposes a bridge object to the page under
 * the name oblarex. Each bridge method forwards its call, with the page's string argument passed
 * on unchanged, to the OnJsInterface given to setOnJsInterface. The page can reach the bridge only
 * after setOnJsInterface has run, and on Android an added interface becomes visible to JavaScript
 * only from the next page load. So that call has to come before the game URL is loaded.
 */
package com.oblarex.channel;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 游戏页面：页面通过 window.oblarex 调用渠道功能
 */
public class GameWebView extends WebView {

    private Activity mActivity;
    private String mGameURL;

    public GameWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without JavaScript the page could not call window.oblarex at all.
        getSettings().setJavaScriptEnabled(true);
        // 页面在本控件内打开
        setWebViewClient(new WebViewClient());
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void setGameURL(String url) {
        this.mGameURL = url;
    }

    /**
     * The listener is captured by the anonymous bridge and called on every page call, so it must
     * not be null.
     */
    public void setOnJsInterface(final OnJsInterface onJsInterface) {
        addJavascriptInterface(new Object() {
            // Only methods marked @JavascriptInterface are callable from the page. They run on a
            // WebView background thread, not the main thread, so any UI work in the listener must
            // switch threads.
            @JavascriptInterface
            public void doPay(String extension) {
                onJsInterface.doPay(extension);
            }

            @JavascriptInterface
            public void doLogout() {
                onJsInterface.doLogout();
            }

            @JavascriptInterface
            public void doCreateRole(String extension) {
                onJsInterface.doCreateRole(extension);
            }

            @JavascriptInterface
            public void doUpdateRole(String extension) {
                onJsInterface.doUpdateRole(extension);
            }

            @JavascriptInterface
            public void doEnterGame(String extension) {
                onJsInterface.doEnterGame(extension);
            }

            @JavascriptInterface
            public void doYxitaiLogin() {
                onJsInterface.doYxitaiLogin();
            }

            @JavascriptInterface
            public void doYxitaiLogout() {
                onJsInterface.doYxitaiLogout();
            }
        }, "oblarex");
    }

    /**
     * Receives each page call. The String arguments are whatever the page passed, which is JSON
     * text in the tests.
     */
    public interface OnJsInterface {

        void doPay(String extension);

        void doLogout();

        void doCreateRole(String extension);

        void doUpdateRole(String extension);

        void doEnterGame(String extension);

        void doYxitaiLogin();

        void doYxitaiLogout();
    }
}
