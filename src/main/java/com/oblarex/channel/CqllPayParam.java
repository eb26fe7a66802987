/*
 * Plain holder for a payment's product name, description, fee and trade number, all kept as
 * strings behind public fields and getters.
 */
package com.oblarex.channel;

public class CqllPayParam {

    public String productName;
    public String productDesc;
    public String cpFee;
    public String cpTradeNo;

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getCpFee() {
        return cpFee;
    }

    public String getCpTradeNo() {
        return cpTradeNo;
    }
}
