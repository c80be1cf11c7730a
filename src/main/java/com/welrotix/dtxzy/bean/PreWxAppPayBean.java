/*
 * Holds the fields of a payment order, all as strings, which a payment request is built from.
 * Unlike the other beans, it has no code or message around them.
 */
package com.welrotix.dtxzy.bean;

/**
 * A WeChat pay order from the backend, copied into a PayReq.
 */
public class PreWxAppPayBean {
    private String appId;
    private String partnerId;
    private String prepayId;
    private String packageValue;
    private String nonceStr;
    private String timeStamp;
    private String sign;
    private String outTradeNo;

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }
}
