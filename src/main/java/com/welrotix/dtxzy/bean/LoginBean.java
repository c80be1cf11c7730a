package com.welrotix.dtxzy.bean;

/**
 * Login result.
 */
public class LoginBean {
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
        private boolean isNewUser; // true only on the first login of a device

        public boolean isNewUser() {
            return isNewUser;
        }
    }
}
