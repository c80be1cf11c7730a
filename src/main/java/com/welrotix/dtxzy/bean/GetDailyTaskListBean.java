/*
 * Holds a backend reply: a status code, a message and the day's task list. Each task has an id, a
 * goal, its current position toward that goal and a status.
 */
package com.welrotix.dtxzy.bean;

import java.util.List;

/**
 * The daily tasks.
 */
public class GetDailyTaskListBean {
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
        private int id;
        private int taskGoal;
        private int currentLocation;
        /**
         * Every value other than 1 and 4 means unfinished, so checks must test those two values
         * exactly.
         */
        private int status; // 1 withdraw ready, 4 draw ready, other unfinished

        public int getId() {
            return id;
        }

        public int getTaskGoal() {
            return taskGoal;
        }

        public int getCurrentLocation() {
            return currentLocation;
        }

        public int getStatus() {
            return status;
        }
    }
}
