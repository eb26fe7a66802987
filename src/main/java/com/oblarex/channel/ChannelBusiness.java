/*
 * Channel implementation built on the HMS agent library. It initialises the agent with the
 * Application, then connects and checks for updates when the activity is created, and starts a
 * game login at once. A successful authenticated login sends the player's sign data to the server
 * check inherited from BaseChannel, which is the only path here that reports a result to the game.
 * Role hooks save player info to the agent, and payments build a signed request from the parsed
 * order and verify the returned sign. The key fields are copied from the base config in
 * doApplicationCreate, so that call must come first.
 */
package com.oblarex.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.renleto.library.utils.Logger;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.GameLoginSignUtil;
import com.huawei.android.hms.agent.game.handler.ICheckLoginSignHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.game.handler.SaveInfoHandler;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;

import java.util.HashMap;

public class ChannelBusiness extends BaseChannel {

    /**
     * Copies of the base config: cpId comes from mAppKey and serves as the merchant id, the game
     * keys sign login data, and the pay keys sign requests and check results.
     */
    private String appId;
    private String cpId;
    private String game_priv_key;
    private String game_public_key;
    private String pay_priv_key;
    private String pay_pub_key;

    @Override
    public void doApplicationCreate(Context context) {
        // super loads the meta-data first; without it, the copies below would be null.
        super.doApplicationCreate(context);
        // The context must be an Application instance, or this cast throws ClassCastException.
        HMSAgent.init((Application) context);
        appId = mAppId;
        cpId = mAppKey;
        game_priv_key = mAppKey0;
        game_public_key = mAppKey1;
        pay_priv_key = mAppKey2;
        pay_pub_key = mAppKey3;
    }

    @Override
    public void doActivityCreate(final Activity activity, OblarexCallback callback) {
        super.doActivityCreate(activity, callback);
        HMSAgent.connect(mActivity, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                Logger.d("HMS connect end:" + rst);
            }
        });

        HMSAgent.checkUpdate(mActivity, new CheckUpdateHandler() {
            @Override
            public void onResult(int rst) {
                Logger.d("check app update end:" + rst);
            }
        });

        // Login starts right away, without waiting for the connect callback above.
        doLogin();
    }

    /**
     * Reconnects with the same activity each time the result is 13, and stops at any other result.
     */
    private void connect(final Activity activity) {
        HMSAgent.connect(activity, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                Logger.d("HMS connect end:" + rst);
                if (rst == 13) {
                    connect(activity);
                }
            }
        });
    }


    @Override
    public void doLogin() {
        super.doLogin();

        HMSAgent.Game.login(new LoginHandler() {

            @Override
            public void onResult(int retCode, GameUserData userData) {
                if (retCode == 0 && userData != null) {
                    Logger.d("game login: onResult: retCode=" + retCode + "  user=" + userData.getDisplayName() + "|" + userData.getPlayerId() + "|"
                            + userData.getIsAuth() + "|" + userData.getPlayerLevel());
                    // Only players with isAuth equal to 1 go further; others get no result sent to
                    // the game.
                    if (userData.getIsAuth() == 1) {
                        // The sign check runs alongside the server call below and its outcome is
                        // only logged, so it does not decide whether login succeeds.
                        GameLoginSignUtil.checkLoginSign(appId, cpId, game_priv_key,
                                game_public_key, userData, new ICheckLoginSignHandler() {
                                    @Override
                                    public void onCheckResult(String retCode, String resultDesc, boolean isCheckSuccess) {
                                        Logger.d("game login check sign: onResult: retCode=" + retCode + "  resultDesc=" + resultDesc + "  isCheckSuccess="
                                                + isCheckSuccess);
                                    }
                                });

                        // Unlike checkLogin(uid, session, channelName), this form uses fixed
                        // gameid and channelinfo values instead of mGameId.
                        HashMap<String, String> param = new HashMap<>();
                        param.put("gameAuthSign", userData.getGameAuthSign());
                        param.put("playerLevel", userData.getPlayerLevel() + "");
                        param.put("playerId", userData.getPlayerId());
                        param.put("ts", userData.getTs());
                        param.put("gameid", "1038");
                        param.put("channelinfo", "mchuawei");
                        checkLogin(param);
                    }
                } else {
                    // A failed login is only logged, and no code is sent to the game.
                    Logger.d("game login: onResult: retCode=" + retCode);
                }
            }

            @Override
            public void onChange() {
                Logger.d("game login: login changed!");
                // A changed account starts a fresh login through the same path.
                doLogin();
            }
        }, 1);
    }

    @Override
    public void doEnterGame(String param) {
        // super parses the JSON into RoleParam and calls the empty typed hook; the same string is
        // then parsed again as EnterGame.
        super.doEnterGame(param);
        EnterGame enterGame = JSONObject.parseObject(param, EnterGame.class);
        GamePlayerInfo gpi = new GamePlayerInfo();
        gpi.area = enterGame.getServerId();
        gpi.rank = enterGame.getLevel();
        gpi.role = enterGame.getRoleName();
        // The guild is left empty for enter-game reports, while doUploadRole fills it from the
        // party name.
        gpi.sociaty = "";
        HMSAgent.Game.savePlayerInfo(gpi, new SaveInfoHandler() {
            @Override
            public void onResult(int retCode) {
                Logger.d("game savePlayerInfo: onResult=" + retCode);
            }
        });
    }

    @Override
    public void doUploadRole(RoleParam param) {
        // Reached both from doUploadRole(String), through the base class parsing, and from direct
        // calls.
        super.doUploadRole(param);
        GamePlayerInfo gpi = new GamePlayerInfo();
        // Concatenating with an empty string turns the server id and level into text.
        gpi.area = "" + param.getServerid();
        gpi.rank = "" + param.getRolelevel();
        gpi.role = param.getRolename();
        gpi.sociaty = param.getPartyname();
        HMSAgent.Game.savePlayerInfo(gpi, new SaveInfoHandler() {
            @Override
            public void onResult(int retCode) {
                Logger.d("game savePlayerInfo: onResult=" + retCode);
            }
        });
    }

    @Override
    public void doPay(String param) {
        // super parses PayParam for the empty typed hook; the order itself comes from the second
        // parse, as CqllPayParam.
        super.doPay(param);
        Logger.d("start HMSAgent.Pay.pay");
        CqllPayParam payParam = JSONObject.parseObject(param, CqllPayParam.class);
        HMSAgent.Pay.pay(createPayReq(payParam), new PayHandler() {
            @Override
            public void onResult(int retCode, PayResultInfo payInfo) {
                Logger.d("retCode: " + retCode);
                if (retCode == 0 && payInfo != null) {
                    // Verification uses the pay public key and is only logged; no branch reports a
                    // result to the game.
                    boolean checkRst = PaySignUtil.checkSign(payInfo, pay_pub_key);
                    Logger.d("game pay: onResult: pay success and checksign=" + checkRst);
                } else if (retCode == -1005
                        || retCode == 30002
                        || retCode == 30005) {
                } else {
                    // Codes -1005, 30002 and 30005 fall into the empty branch above and are not
                    // logged.
                    Logger.d("game pay: onResult: pay fail=" + retCode);
                }
            }
        });
    }

    /**
     * Fills the request from the order and the stored ids, then signs it with the pay private key.
     */
    private PayReq createPayReq(CqllPayParam param) {
        Logger.d("createPayReq");
        PayReq payReq = new PayReq();
        payReq.productName = param.getProductName();
        payReq.productDesc = param.getProductDesc();
        payReq.merchantId = cpId;
        payReq.applicationID = appId;
        payReq.amount = param.getCpFee();
        payReq.requestId = param.getCpTradeNo();
        payReq.country = "CN";
        payReq.currency = "CNY";
        payReq.sdkChannel = 1;
        payReq.urlVer = "2";
        payReq.merchantName = "Example Games Ltd.";
        payReq.serviceCatalog = "X6";
        payReq.extReserved = "这是测试支付的功能";
        // Signing comes after every other field is set so that the sign covers them all; a field
        // changed afterwards would no longer match the sign.
        payReq.sign = PaySignUtil.calculateSignString(payReq, pay_priv_key);
        Logger.d("payReq: " + payReq.toString());
        return payReq;
    }

    @Override
    public void doResume() {
        super.doResume();
        // The float window is shown on every resume and hidden again in doPause.
        HMSAgent.Game.showFloatWindow(mActivity);
    }

    @Override
    public void doPause() {
        super.doPause();
        HMSAgent.Game.hideFloatWindow(mActivity);
    }
}
