/* Stand-in for the HMS agent (Huawei sign-in and billing service), not the real SDK: just what the channel calls. */
package com.huawei.android.hms.agent.game.handler;

public interface SaveInfoHandler {

    void onResult(int retCode);
}
