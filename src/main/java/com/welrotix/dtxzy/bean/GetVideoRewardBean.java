package com.welrotix.dtxzy.bean;

/**
 * Answer to a reward-video choice.
 */
public class GetVideoRewardBean {
    private Integer code;
    private String msg;
    private DataBean data;

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String message; // set when the choice is refused

        public String getMessage() {
            return message;
        }
    }
}
