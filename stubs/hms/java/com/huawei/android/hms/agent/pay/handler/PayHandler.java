/* Stand-in for the HMS agent (Huawei sign-in and billing service), not the real SDK: just what the channel calls. */
package com.huawei.android.hms.agent.pay.handler;

import com.huawei.hms.support.api.pay.PayResultInfo;

public interface PayHandler {

    void onResult(int retCode, PayResultInfo payInfo);
}
