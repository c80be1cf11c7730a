/*
 * Data holder for a video confirmation response: a status code, a message, and a payload of reward
 * counts, task flags and a reward link. Only getMessage changes its value on the way out; every
 * other getter returns the stored field unchanged.
 */
package com.welrotix.dtxzy.bean;

public class ConfirmVideoBean {

    private int code;
    private String msg;
    /**
     * Null until setData is called, so callers must check it before reading the payload.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be built on its own. Int fields read 0 and booleans false until
     * set, and the reward fields are independent, with no total computed from the others here.
     */
    public static class DataBean {

        private boolean firstTask;
        private int correctAnswerCount;
        private int correctReward;
        /**
         * A count stored as is; no relation to correctAnswerCount is checked here.
         */
        private int needAnswer;
        private boolean video;
        private boolean force;
        /**
         * May be null; unlike message, it is returned exactly as stored.
         */
        private String rewardUrl;
        private int rewardCount;
        private boolean tagIsRight;
        private int baseReward;
        private int totalReward;
        private int videoReward;
        private int goldCoinReward;
        private String message;

        public String getMessage() {
            // Appending an empty string turns a null message into the text "null", so this never
            // returns null: null gives "null", while "ok" gives "ok".
            return message + "";
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public int getGoldCoinReward() {
            return goldCoinReward;
        }

        public void setGoldCoinReward(int goldCoinReward) {
            this.goldCoinReward = goldCoinReward;
        }

        public int getVideoReward() {
            return videoReward;
        }

        public void setVideoReward(int videoReward) {
            this.videoReward = videoReward;
        }

        public int getTotalReward() {
            return totalReward;
        }

        public void setTotalReward(int totalReward) {
            this.totalReward = totalReward;
        }

        public int getBaseReward() {
            return baseReward;
        }

        public void setBaseReward(int baseReward) {
            this.baseReward = baseReward;
        }

        public int getCorrectReward() {
            return correctReward;
        }

        public void setCorrectReward(int correctReward) {
            this.correctReward = correctReward;
        }

        public int getNeedAnswer() {
            return needAnswer;
        }

        public void setNeedAnswer(int needAnswer) {
            this.needAnswer = needAnswer;
        }

        public boolean isVideo() {
            return video;
        }

        public void setVideo(boolean video) {
            this.video = video;
        }

        public boolean isForce() {
            return force;
        }

        public void setForce(boolean force) {
            this.force = force;
        }

        public String getRewardUrl() {
            return rewardUrl;
        }

        public void setRewardUrl(String rewardUrl) {
            this.rewardUrl = rewardUrl;
        }

        public int getRewardCount() {
            return rewardCount;
        }

        public void setRewardCount(int rewardCount) {
            this.rewardCount = rewardCount;
        }

        public boolean isTagIsRight() {
            return tagIsRight;
        }

        public void setTagIsRight(boolean tagIsRight) {
            this.tagIsRight = tagIsRight;
        }

        public boolean isFirstTask() {
            return firstTask;
        }

        public void setFirstTask(boolean firstTask) {
            this.firstTask = firstTask;
        }

        public int getCorrectAnswerCount() {
            return correctAnswerCount;
        }

        public void setCorrectAnswerCount(int correctAnswerCount) {
            this.correctAnswerCount = correctAnswerCount;
        }
    }
}
