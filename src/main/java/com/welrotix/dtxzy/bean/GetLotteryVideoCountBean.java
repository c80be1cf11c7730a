/*
 * Holds a backend reply whose data gives two counts for the daily lottery videos.
 */
package com.welrotix.dtxzy.bean;

/**
 * Daily lottery videos watched today and allowed.
 */
public class GetLotteryVideoCountBean {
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
        private int dailyLotteryVideoLimit;
        /**
         * Videos left today are the limit minus this count. Both fields are 0 if never set.
         */
        private int dailyLotteryVideoCount;

        public int getDailyLotteryVideoLimit() {
            return dailyLotteryVideoLimit;
        }

        public int getDailyLotteryVideoCount() {
            return dailyLotteryVideoCount;
        }
    }
}
