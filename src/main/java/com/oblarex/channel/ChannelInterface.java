/*
 * Declares the hooks a channel receives from the game: application and activity setup, account and
 * role events, payment, and forwarded activity lifecycle and result callbacks.
 */
package com.oblarex.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface ChannelInterface {

    void doApplicationCreate(Context context);

    void doActivityCreate(Activity activity, OblarexCallback callback);

    void doLogin();

    void doLogout();

    void doVerifiedInfo();

    /**
     * Role and pay hooks come in pairs, a JSON-string form and a parsed-object form; BaseChannel
     * forwards the first to the second.
     */
    void doCreateRole(String param);

    void doCreateRole(RoleParam param);

    void doEnterGame(String param);

    void doEnterGame(RoleParam param);

    void doUploadRole(String param);

    void doUploadRole(RoleParam param);

    void doPay(String param);

    void doPay(PayParam param);

    void doExit();

    void doActivityResult(int requestCode, int resultCode, Intent data);

    void doRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void doStart();

    void doRestart();

    void doResume();

    void doPause();

    void doStop();

    void doNewIntent(Intent intent);

    void doDestroy();
}
