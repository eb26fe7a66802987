/*
 * Hosts the game as a full-screen web page and links it to the channel layer held by the
 * ChannelHelper singleton. Calls from page script arrive through mOnJsInterface and are forwarded
 * to that singleton. Results come back through mCallback as integer codes that show, reload or
 * leave the game. Activity lifecycle events, new intents and activity results are also forwarded
 * to the singleton, after doActivityCreate registers this activity and its callback at the end of
 * onCreate.
 */
package com.oblarex.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.renleto.library.utils.Logger;
import com.renleto.library.utils.ResUtils;
import com.oblarex.channel.ChannelHelper;
import com.oblarex.channel.GameWebView;
import com.oblarex.channel.OblarexCallback;

public class MainActivity extends Activity {

    private GameWebView mWebView;
    /**
     * Once result code 8 sets this, back presses are handled here by a double-press exit instead
     * of going to the channel's doExit; nothing clears it again.
     */
    private boolean mIsFinish;
    /**
     * True during the 2000 ms window after the first back press, when a second press exits.
     */
    private boolean mIsFirstBackEvent;

    private OblarexCallback mCallback = new OblarexCallback() {
        @Override
        public void onResult(int code, final String msg) {
            Logger.d("OblarexCallback onResult ==> code = " + code + ", msg = " + msg);
            switch (code) {
                case 1: // 显示并加载游戏页面
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.setVisibility(View.VISIBLE);
                            // The URL is the channel's game address followed by msg, so a msg of
                            // "?a=1" loads that address with the query appended; it is stored as
                            // the game URL before loading.
                            mWebView.setGameURL(ChannelHelper.getInstance().mGameAddress + msg);
                            mWebView.loadUrl(ChannelHelper.getInstance().mGameAddress + msg);
                        }
                    });
                    break;
                case 2: // 重新登录
                    ChannelHelper.getInstance().doLogin();
                    break;
                case 3: // 刷新网页
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.reload();
                        }
                    });
                    break;
                case 7: // 退出游戏
                    finish();
                    System.exit(0);
                    break;
                case 8: // 由本页面处理退出确认
                    mIsFinish = true;
                    // Setting the flag first makes this call take the toast branch instead of
                    // calling doExit again.
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Forwards each page call to the matching channel method. doUpdateRole goes to doUploadRole,
     * and the two extra login and logout entries reuse doLogin and doLogout.
     */
    private GameWebView.OnJsInterface mOnJsInterface = new GameWebView.OnJsInterface() {
        @Override
        public void doPay(String extension) {
            ChannelHelper.getInstance().doPay(extension);
        }

        @Override
        public void doLogout() {
            ChannelHelper.getInstance().doLogout();
        }

        @Override
        public void doCreateRole(String extension) {
            ChannelHelper.getInstance().doCreateRole(extension);
        }

        @Override
        public void doUpdateRole(String extension) {
            ChannelHelper.getInstance().doUploadRole(extension);
        }

        @Override
        public void doEnterGame(String extension) {
            ChannelHelper.getInstance().doEnterGame(extension);
        }

        @Override
        public void doYxitaiLogin() {
            ChannelHelper.getInstance().doLogin();
        }

        @Override
        public void doYxitaiLogout() {
            ChannelHelper.getInstance().doLogout();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        mWebView = findViewById(R.id.web_view);
        mWebView.setActivity(this);
        mWebView.setOnJsInterface(mOnJsInterface);
        FrameLayout container = findViewById(R.id.game_bg);

        // An empty address skips the first load; case 1 of the callback can load the page later.
        if (!ChannelHelper.getInstance().mGameAddress.isEmpty()) {
            mWebView.setGameURL(ChannelHelper.getInstance().mGameAddress);
            mWebView.loadUrl(ChannelHelper.getInstance().mGameAddress);
        }
        // The background drawable is looked up by the resource name held in mLoginBg.
        container.setBackgroundResource(ResUtils.getResById(MainActivity.this,
                ChannelHelper.getInstance().mLoginBg, "drawable"));

        // Runs after the WebView is assigned and wired, because the callback's cases 1 and 3
        // dereference mWebView.
        ChannelHelper.getInstance().doActivityCreate(this, mCallback);
    }

    @Override
    public void onBackPressed() {
        if (mIsFinish) {
            if (!mIsFirstBackEvent) {
                mIsFirstBackEvent = true;
                Toast.makeText(getApplicationContext(), "再按一次退出游戏！", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsFirstBackEvent = false;
                    }
                }, 2000);
            } else {
                finish();
                System.exit(0);
            }
        } else {
            ChannelHelper.getInstance().doExit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on unfiltered, whatever its request code.
        ChannelHelper.getInstance().doActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resumes the WebView and the channel, then calls a page function through a javascript: URL,
     * which runs in the loaded page rather than navigating away; onPause mirrors this.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
        ChannelHelper.getInstance().doResume();
        // 通知游戏背景音乐恢复
        mWebView.loadUrl("javascript:showmusic()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
        ChannelHelper.getInstance().doPause();
        // 通知游戏背景音乐暂停
        mWebView.loadUrl("javascript:hiddenmusic()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        ChannelHelper.getInstance().doStop();
    }

    @Override
    protected void onDestroy() {
        // Channel teardown runs before super.onDestroy, unlike the other lifecycle hooks, which
        // call super first.
        ChannelHelper.getInstance().doDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ChannelHelper.getInstance().doNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ChannelHelper.getInstance().doStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ChannelHelper.getInstance().doRestart();
    }
}
