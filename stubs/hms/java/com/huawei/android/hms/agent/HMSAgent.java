/* Stand-in for the HMS agent (Huawei sign-in and billing service), not the real SDK: just what the channel calls. */
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.GameLoginSignUtil;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.game.handler.SaveInfoHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.PayReq;

/**
 * Connect and the update check succeed; login signs in the player named by the system property
 * hms.playerId (default 100001), or fails with the nonzero code of hms.loginCode, as when the user
 * cancels; pay answers unpaid. What it was given is kept, and logins counts the login calls.
 */
public final class HMSAgent {

    public static void init(Application application) {
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        handler.onConnect(0);
    }

    public static void checkUpdate(Activity activity, CheckUpdateHandler handler) {
        handler.onResult(0);
    }

    public static final class Game {

        public static GamePlayerInfo savedPlayerInfo;
        public static boolean floatWindowShown;
        public static int logins;

        public static void login(LoginHandler handler, int forceLogin) {
            logins++;
            int retCode = Integer.getInteger("hms.loginCode", 0);
            if (retCode != 0) {
                handler.onResult(retCode, null);
                return;
            }
            GameUserData user = new GameUserData();
            user.playerId = System.getProperty("hms.playerId", "100001");
            user.displayName = "Player " + user.playerId;
            user.isAuth = 1;
            user.playerLevel = 1;
            user.ts = String.valueOf(System.currentTimeMillis());
            user.gameAuthSign = GameLoginSignUtil.authSign(user);
            handler.onResult(0, user);
        }

        public static void savePlayerInfo(GamePlayerInfo info, SaveInfoHandler handler) {
            savedPlayerInfo = info;
            handler.onResult(0);
        }

        public static void showFloatWindow(Activity activity) {
            floatWindowShown = true;
        }

        public static void hideFloatWindow(Activity activity) {
            floatWindowShown = false;
        }
    }

    public static final class Pay {

        /** The stand-in's answer to every payment: not paid. */
        public static final int UNPAID = 1;
        public static PayReq lastRequest;

        public static void pay(PayReq req, PayHandler handler) {
            lastRequest = req;
            handler.onResult(UNPAID, null);
        }
    }
}
