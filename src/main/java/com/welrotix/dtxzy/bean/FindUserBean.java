/*
 * Data holder for a user lookup response, nested three deep. The envelope holds a code, a message
 * and a payload. The payload holds flags about the guide and withdrawal plus cash figures, and it
 * wraps the user record. The user record stores identifiers, balances, answer and reward counters,
 * video and daily task progress, and account flags. Every member is a plain field with a getter
 * and setter, so the class applies no checks or conversions.
 */
package com.welrotix.dtxzy.bean;

public class FindUserBean {

    private int code;
    private String msg;
    /**
     * Null until setData is called; a caller reaching the user passes through two levels that may
     * be null, data and then user.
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
     * Static nested, like UserBean below, so each level can be created without its outer class.
     */
    public static class DataBean {

        /**
         * Null until setUser is called, so getUser().getCash() on a payload without a user throws
         * NullPointerException.
         */
        private UserBean user;
        private boolean noviceGuide;
        private boolean withdrawalChance;
        /**
         * Unset ints read 0 here, so an unset needGetCashCount or cashAmount cannot be told apart
         * from a real zero.
         */
        private int needGetCashCount;
        private int cashAmount;


        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public boolean isNoviceGuide() {
            return noviceGuide;
        }

        public void setNoviceGuide(boolean noviceGuide) {
            this.noviceGuide = noviceGuide;
        }

        public boolean isWithdrawalChance() {
            return withdrawalChance;
        }

        public void setWithdrawalChance(boolean withdrawalChance) {
            this.withdrawalChance = withdrawalChance;
        }

        public int getNeedGetCashCount() {
            return needGetCashCount;
        }

        public void setNeedGetCashCount(int needGetCashCount) {
            this.needGetCashCount = needGetCashCount;
        }

        public int getCashAmount() {
            return cashAmount;
        }

        public void setCashAmount(int cashAmount) {
            this.cashAmount = cashAmount;
        }

        public static class UserBean {

            /**
             * The numeric id and the string uid are separate fields; setting one leaves the other
             * unchanged.
             */
            private int id;
            /**
             * deviceId, mac, androidId and openUuid are independent strings, each null until set;
             * none is derived from another in this class.
             */
            private String deviceId;
            private String uid;
            /**
             * Kept as raw text; the class does no date parsing, so the format is whatever the
             * caller stores.
             */
            private String createTime;
            /**
             * Balances are whole ints with no conversion or rounding, so any scale between stored
             * and shown amounts lies with the caller.
             */
            private int cash;
            private int goldCoin;
            private int answerScore;
            /**
             * answeredCount, rightCount and consecutiveCorrectAnswer are independent; nothing here
             * keeps rightCount at or below answeredCount.
             */
            private int answeredCount;
            private int consecutiveCorrectAnswer;
            private int rightCountWatchVideo;
            private int rightCount;
            private int rewardCount;
            /**
             * Stored separately from rewardCount; this class has no daily reset, so the value
             * changes only through its setter.
             */
            private int rewardCountDaily;
            private int invitationInitialCash;
            /**
             * status and banned are separate fields; setting banned does not change status, nor
             * the reverse.
             */
            private int status;
            private boolean banned;
            private String mac;
            /**
             * videoFinishCount is not bounded by videoCount here.
             */
            private int videoCount;
            private int videoFinishCount;
            /**
             * todayCurrentLocation has no range check against todayTaskGoal; both read 0 when
             * unset.
             */
            private int todayTaskGoal;
            private int todayCurrentLocation;
            private String androidId;
            private String openUuid;

            private int channel;//渠道包

            /**
             * An int with no range enforced in this class; it reads 0 when unset.
             */
            private int answerLevel;
            /**
             * false when unset, so a record lacking this value reads as not bound.
             */
            private boolean alreadyBindWx;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getDeviceId() {
                return deviceId;
            }

            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
            }

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public int getCash() {
                return cash;
            }

            public void setCash(int cash) {
                this.cash = cash;
            }

            public int getGoldCoin() {
                return goldCoin;
            }

            public void setGoldCoin(int goldCoin) {
                this.goldCoin = goldCoin;
            }

            public int getAnswerScore() {
                return answerScore;
            }

            public void setAnswerScore(int answerScore) {
                this.answerScore = answerScore;
            }

            public int getAnsweredCount() {
                return answeredCount;
            }

            public void setAnsweredCount(int answeredCount) {
                this.answeredCount = answeredCount;
            }

            public int getRightCount() {
                return rightCount;
            }

            public void setRightCount(int rightCount) {
                this.rightCount = rightCount;
            }

            public int getConsecutiveCorrectAnswer() {
                return consecutiveCorrectAnswer;
            }

            public void setConsecutiveCorrectAnswer(int consecutiveCorrectAnswer) {
                this.consecutiveCorrectAnswer = consecutiveCorrectAnswer;
            }

            public int getRightCountWatchVideo() {
                return rightCountWatchVideo;
            }

            public void setRightCountWatchVideo(int rightCountWatchVideo) {
                this.rightCountWatchVideo = rightCountWatchVideo;
            }

            public int getRewardCount() {
                return rewardCount;
            }

            public void setRewardCount(int rewardCount) {
                this.rewardCount = rewardCount;
            }

            public int getRewardCountDaily() {
                return rewardCountDaily;
            }

            public void setRewardCountDaily(int rewardCountDaily) {
                this.rewardCountDaily = rewardCountDaily;
            }

            public int getInvitationInitialCash() {
                return invitationInitialCash;
            }

            public void setInvitationInitialCash(int invitationInitialCash) {
                this.invitationInitialCash = invitationInitialCash;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public boolean isBanned() {
                return banned;
            }

            public void setBanned(boolean banned) {
                this.banned = banned;
            }

            public String getMac() {
                return mac;
            }

            public void setMac(String mac) {
                this.mac = mac;
            }

            public String getAndroidId() {
                return androidId;
            }

            public void setAndroidId(String androidId) {
                this.androidId = androidId;
            }

            public String getOpenUuid() {
                return openUuid;
            }

            public void setOpenUuid(String openUuid) {
                this.openUuid = openUuid;
            }

            public int getChannel() {
                return channel;
            }

            public void setChannel(int channel) {
                this.channel = channel;
            }

            public int getVideoCount() {
                return videoCount;
            }

            public void setVideoCount(int videoCount) {
                this.videoCount = videoCount;
            }

            public int getVideoFinishCount() {
                return videoFinishCount;
            }

            public void setVideoFinishCount(int videoFinishCount) {
                this.videoFinishCount = videoFinishCount;
            }

            public int getTodayTaskGoal() {
                return todayTaskGoal;
            }

            public void setTodayTaskGoal(int todayTaskGoal) {
                this.todayTaskGoal = todayTaskGoal;
            }

            public int getTodayCurrentLocation() {
                return todayCurrentLocation;
            }

            public void setTodayCurrentLocation(int todayCurrentLocation) {
                this.todayCurrentLocation = todayCurrentLocation;
            }

            public int getAnswerLevel() {
                return answerLevel;
            }

            public void setAnswerLevel(int answerLevel) {
                this.answerLevel = answerLevel;
            }

            public boolean isAlreadyBindWx() {
                return alreadyBindWx;
            }

            public void setAlreadyBindWx(boolean alreadyBindWx) {
                this.alreadyBindWx = alreadyBindWx;
            }
        }
    }
}
