/* Stand-in for the HMS agent (Huawei sign-in and billing service), not the real SDK: just what the channel calls. */
package com.huawei.hms.support.api.pay;

public class PayResultInfo {

    public String orderID;
    public String amount;
    public String sign;
}
