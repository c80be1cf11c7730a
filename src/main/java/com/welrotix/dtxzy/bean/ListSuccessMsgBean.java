/*
 * Holds a backend reply: a status code, a message and a list of withdrawal records, each with a
 * city, a nickname and an amount.
 */
package com.welrotix.dtxzy.bean;

import java.util.List;

/**
 * Recent successful withdrawals.
 */
public class ListSuccessMsgBean {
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
        private String city;
        private String nickName;
        /**
         * Kept as text, unlike the int fen amounts in other replies, so it is shown as received,
         * e.g. "0.3".
         */
        private String withdrawalMount; // yuan

        public String getCity() {
            return city;
        }

        public String getNickName() {
            return nickName;
        }

        public String getWithdrawalMount() {
            return withdrawalMount;
        }
    }
}
