/*
 * Holds a backend reply: a status code, a message and a list of permits. Each permit gives an
 * amount, the task that earned it and when it expires.
 */
package com.welrotix.dtxzy.bean;

import java.util.List;

/**
 * Withdraw permits won by daily-task draws.
 */
public class GetUserWithdrawPermitBean {
    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Example: 150 fen is 1.50 yuan.
         */
        private int amount; // fen
        private int taskId;
        private String invalidTime; // "yyyy-MM-dd HH:mm:ss"

        public int getAmount() {
            return amount;
        }

        public int getTaskId() {
            return taskId;
        }

        public String getInvalidTime() {
            return invalidTime;
        }
    }
}
