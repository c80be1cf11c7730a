package com.welrotix.dtxzy.util;

/**
 * The app's settings: the backend address, the pages derived from it and the ad, Umeng and WeChat
 * ids. BaseUrl comes from the system property "dtxzy.baseUrl" (the backend on this machine) and
 * must end in "/".
 */
public class ConstantDispose {
    private static ConstantDispose instance;

    public String BaseUrl;
    public String yscc_yinsi;
    public String yscc_user;
    public String takeCash;
    public String setting;
    public String lottlyIndex;
    public String cashcow;

    public String adNet_appId = "1110000000";
    public String adNet_open_codeId = "9000000000000001";
    public String adNet_codeId = "9000000000000002";
    public String TopOn_key = "a5f0000000000";
    public String TopOn_value = "c0f0000000000000000000000000000";
    public String TopOn_Force = "b5f0000000001";
    public String TopOn_button = "b5f0000000002";
    public String Umeng_key = "5f00000000000000000000aa";
    public String Umeng_value = "";
    public String wx_key = "wx0000000000000000";
    public String wx_value = "00000000000000000000000000000000";

    private ConstantDispose() {
        BaseUrl = System.getProperty("dtxzy.baseUrl", "http://localhost:8080/");
        yscc_yinsi = BaseUrl + "page/privacy.html";
        yscc_user = BaseUrl + "page/agreement.html";
        takeCash = BaseUrl + "page/withdraw.html?deviceId=";
        setting = BaseUrl + "page/setting.html?deviceId=";
        lottlyIndex = BaseUrl + "page/lottery.html";
        cashcow = BaseUrl + "page/cashcow.html";
    }

    public static synchronized ConstantDispose getInstance() {
        if (instance == null) {
            instance = new ConstantDispose();
        }
        return instance;
    }
}
