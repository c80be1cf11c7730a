package com.welrotix.dtxzy.bean;

/**
 * A response whose data is plain text.
 */
public class NormalBean {
    private int code;
    private String msg;
    private String data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
