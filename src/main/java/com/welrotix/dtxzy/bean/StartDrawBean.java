/*
 * Holds the backend reply to a lottery draw: a status code, a message and the prize.
 */
package com.welrotix.dtxzy.bean;

/**
 * A lottery draw.
 */
public class StartDrawBean {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Example: 50 is 0.50 yuan.
         */
        private int value; // prize in fen

        public int getValue() {
            return value;
        }
    }
}
