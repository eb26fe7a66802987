/*
 * Default channel implementation: it loads its configuration from the application's manifest
 * meta-data, keeps the activity and the game callback, and turns channel events into numbered
 * results for the game. doApplicationCreate must run first to fill the config fields.
 * doActivityCreate must run before any path that notifies the game, since doNotificationGame calls
 * mCallback directly. The string forms of the role and pay hooks parse JSON with fastjson and
 * forward to typed overloads that do nothing here, so a subclass can override either form. The
 * login check posts uid and session data to a server and reports code 1 with the returned uid, or
 * code 2 on any failure.
 */
package com.oblarex.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.renleto.library.http.HttpConnectionUtils;
import com.renleto.library.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class BaseChannel implements ChannelInterface {

    protected Context mContext;
    protected Activity mActivity;
    /**
     * Uid returned by the server login check; it is set only when that check answers with code
     * 200.
     */
    protected String mChannelUid;
    /**
     * Receives every result sent through doNotificationGame; it stays null until doActivityCreate
     * runs.
     */
    protected OblarexCallback mCallback;

    /**
     * 联运配置
     */
    public String mLoginBg; //登录界面背景
    public String mSplashBg; //初始化背景
    public String mGameId;  //游戏id
    public String mGameAddress; //游戏地址
    public String mChannelId;  //渠道编号

    public String mAppId;
    public String mAppKey;
    public String mAppSecret;
    public String mAppKey0;
    public String mAppKey1;
    public String mAppKey2;
    public String mAppKey3;

    @Override
    public void doApplicationCreate(Context context) {
        Logger.d("doApplicationInit");
        this.mContext = context;
        initConfig();
    }

    /**
     * 初始化联运配置
     */
    private void initConfig() {
        try {
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            // With no meta-data block, every config field stays null.
            if (null != metaData) {
                mLoginBg = metaData.getString("login_bg");
                mSplashBg = metaData.getString("splash_bg");
                // getInt returns 0 when game_id is absent, so mGameId becomes "0" rather than
                // null.
                mGameId = String.valueOf(metaData.getInt("game_id"));
                mGameAddress = metaData.getString("game_address");
                mChannelId = metaData.getString("channel_id");

                // These three values keep all but their first character, so a stored "x123" yields
                // "123". An absent key gives null, and substring then throws NullPointerException,
                // which the catch below does not cover.
                mAppId = metaData.getString("app_id").substring(1);
                mAppKey = metaData.getString("jd_app_key").substring(1);
                mAppSecret = metaData.getString("app_secret");
                mAppKey0 = metaData.getString("app_key_0").substring(1);
                mAppKey1 = metaData.getString("app_key_1");
                mAppKey2 = metaData.getString("app_key_2");
                mAppKey3 = metaData.getString("app_key_3");

                Logger.d("metaData ==> " + metaData.keySet());
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package only prints the trace, and the fields keep their previous values.
            e.printStackTrace();
        }
    }

    @Override
    public void doActivityCreate(Activity activity, OblarexCallback callback) {
        Logger.d("doActivityInit");
        this.mActivity = activity;
        this.mCallback = callback;
    }

    @Override
    public void doLogin() {
        Logger.d("doLogin");
    }

    @Override
    public void doLogout() {
        Logger.d("doLogout");
        // Logout is reported to the game as code 3 with an empty message.
        doNotificationGame(3);
    }

    @Override
    public void doVerifiedInfo() {
        Logger.d("doVerifiedInfo");
    }

    @Override
    public void doCreateRole(String param) {
        Logger.d("doCreateRole:" + param);
        // Parses the JSON into RoleParam and hands it to the typed overload, which is the one a
        // subclass overrides.
        doCreateRole(JSONObject.parseObject(param, RoleParam.class));
    }

    /**
     * Empty hook; it receives the parsed role from the string form above.
     */
    @Override
    public void doCreateRole(RoleParam param) {
    }

    @Override
    public void doEnterGame(String param) {
        Logger.d("doEnterGame:" + param);
        doEnterGame(JSONObject.parseObject(param, RoleParam.class));
    }

    @Override
    public void doEnterGame(RoleParam param) {
    }

    @Override
    public void doUploadRole(String param) {
        Logger.d("doUploadRole:" + param);
        doUploadRole(JSONObject.parseObject(param, RoleParam.class));
    }

    @Override
    public void doUploadRole(RoleParam param) {
    }

    @Override
    public void doPay(String param) {
        Logger.d("doPay:" + param);
        doPay(JSONObject.parseObject(param, PayParam.class));
    }

    @Override
    public void doPay(PayParam param) {
    }

    @Override
    public void doExit() {
        Logger.d("doExit");
        // Exit is reported to the game as code 8 with an empty message.
        doNotificationGame(8);
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("doActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
    }

    @Override
    public void doRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.d("doRequestPermissionsResult");
    }

    @Override
    public void doStart() {
        Logger.d("doStart");
    }

    @Override
    public void doRestart() {
        Logger.d("doRestart");
    }

    @Override
    public void doResume() {
        Logger.d("doResume");
    }

    @Override
    public void doPause() {
        Logger.d("doPause");
    }

    @Override
    public void doStop() {
        Logger.d("doStop");
    }

    @Override
    public void doNewIntent(Intent intent) {
        Logger.d("doNewIntent");
    }

    @Override
    public void doDestroy() {
        Logger.d("doDestroy");
    }

    protected void doNotificationGame(int code) {
        doNotificationGame(code, "");
    }

    protected void doNotificationGame(int code, String msg) {
        Logger.d("doNotificationGame_code=" + code + ",msg=" + msg);
        // Throws NullPointerException if doActivityCreate has not yet stored a callback.
        mCallback.onResult(code, msg);
    }

    /**
     * Builds the default login-check form with the configured game id and sends it to the default
     * check URL.
     */
    protected void checkLogin(String uid, String session, String channelName) {
        HashMap<String, String> param = new HashMap<>();
        param.put("uid", uid);
        param.put("session", session);
        param.put("gameid", mGameId);
        param.put("channelinfo", channelName);
        checkLogin(param);
    }

    protected void checkLogin(Map<String, String> param) {
        checkLogin("https://m.gameserver.example/channel/channelcheck", param);
    }

    /**
     * Posts the form using the stored activity, so doActivityCreate must have run. The response
     * must hold a result object, and code 200 inside it marks success.
     */
    protected void checkLogin(String url, Map<String, String> param) {
        HttpConnectionUtils.post(mActivity, url, param, new HttpConnectionUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // A body without a result object, or a result without a code, makes this lookup or
                // the integer comparison below throw.
                JSONObject resultObject = JSONObject.parseObject(result).getJSONObject("result");
                if (resultObject.getInteger("code") == 200) {
                    // The uid is stored before notifying, so code run from the callback already
                    // sees mChannelUid.
                    mChannelUid = resultObject.getString("uid");
                    doNotificationGame(1, resultObject.getString("uid"));
                } else {
                    doNotificationGame(2);
                }
            }

            @Override
            public void onFailed(String code) {
                // A transport failure is reported the same way as a rejected check, as code 2.
                doNotificationGame(2);
            }
        });
    }

}
