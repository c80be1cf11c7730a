/*
 * Holds a backend reply: a status code, a message and a list of reminder entries. Each entry has a
 * title, text, a daily time window and the days it applies to.
 */
package com.welrotix.dtxzy.bean;

import java.util.List;

/**
 * Calendar reminder configs.
 */
public class GetCommonConfigBean {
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
        private String title;
        private String content;
        private String timeConfig; // "HH:mm-HH:mm"
        /**
         * The offsets arrive as strings, e.g. "0" and "1" for today and tomorrow, so callers must
         * parse them.
         */
        private List<String> dayConfigs; // day offsets from today

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getTimeConfig() {
            return timeConfig;
        }

        public List<String> getDayConfigs() {
            return dayConfigs;
        }
    }
}
