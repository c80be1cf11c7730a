/*
 * Plain data holder for the result of an answer check: a status code, a message and a payload. The
 * nested payload carries whether the answer was right, reward amounts, which ad kind to show and
 * which result page layout to use. Nothing is computed here; each getter returns the stored value.
 */
package com.welrotix.dtxzy.bean;

public class CheckAnswerBean {

    private int code;
    private String msg;
    /**
     * Null until setData is called, so callers reading the payload must check it first.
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
     * Static nested, so it can be created without an enclosing CheckAnswerBean instance.
     */
    public static class DataBean {

        private boolean force;
        private String tag;
        private int correctAnswerCount;

        /**
         * An unset value reads as 0, the int default, which matches none of the listed kinds 1 to
         * 5.
         */
        private int adType;//1 点击广告  2 插屏 3 激励 4 录播视频 5 直播视频
        /**
         * Likewise reads 0 when unset, outside the listed page types 1 to 4.
         */
        private int correctResultsPageType;//1 金币 2 金币 +  视频     3   现金+视频  4 只有现金
        private int answerScoreReward;//答案答对金币奖励
        /**
         * Held separately from answerScoreReward and baseReward; this class does not add them up
         * or check that they agree.
         */
        private int totalReward;//答案答对奖励总金额

        private int baseReward;//基础金币、现金
        /**
         * false when unset, so a payload lacking this value reads as a wrong answer.
         */
        private boolean right;//答案是否正确
        private boolean newUserRewardTip;//是否展示新手奖励

        private boolean finishTask;


        public int getTotalReward() {
            return totalReward;
        }

        public void setTotalReward(int totalReward) {
            this.totalReward = totalReward;
        }

        public boolean isRight() {
            return right;
        }

        public void setRight(boolean right) {
            this.right = right;
        }

        public int getBaseReward() {
            return baseReward;
        }

        public void setBaseReward(int baseReward) {
            this.baseReward = baseReward;
        }

        public boolean isForce() {
            return force;
        }

        public void setForce(boolean force) {
            this.force = force;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public int getCorrectAnswerCount() {
            return correctAnswerCount;
        }

        public void setCorrectAnswerCount(int correctAnswerCount) {
            this.correctAnswerCount = correctAnswerCount;
        }

        public int getAdType() {
            return adType;
        }

        public void setAdType(int adType) {
            this.adType = adType;
        }

        public int getCorrectResultsPageType() {
            return correctResultsPageType;
        }

        public void setCorrectResultsPageType(int correctResultsPageType) {
            this.correctResultsPageType = correctResultsPageType;
        }

        public int getAnswerScoreReward() {
            return answerScoreReward;
        }

        public void setAnswerScoreReward(int answerScoreReward) {
            this.answerScoreReward = answerScoreReward;
        }

        public boolean isNewUserRewardTip() {
            return newUserRewardTip;
        }

        public void setNewUserRewardTip(boolean newUserRewardTip) {
            this.newUserRewardTip = newUserRewardTip;
        }

        public boolean isFinishTask() {
            return finishTask;
        }

        public void setFinishTask(boolean finishTask) {
            this.finishTask = finishTask;
        }
    }
}
