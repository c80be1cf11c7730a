/*
 * Holds a backend reply about the newest release: its number and name, release notes, download
 * location, whether the update is mandatory and the oldest version still served.
 */
package com.welrotix.dtxzy.bean;

/**
 * The newest app version.
 */
public class NewVersionBean {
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
        /**
         * Example: version 1.2.3 gives 65536 + 2*256 + 3 = 66051.
         */
        private long versionCode; // major*65536 + minor*256 + patch
        private String version;
        /**
         * Example: "Fixes&Faster" is shown as two lines.
         */
        private String remark; // "&" separates lines
        private String downloadPath;
        private int isForced; // 1: the update cannot be skipped
        /**
         * The same number as text, so it must be parsed before comparing it with versionCode.
         */
        private String limitVersion; // lowest version still served, encoded as versionCode

        public long getVersionCode() {
            return versionCode;
        }

        public String getVersion() {
            return version;
        }

        public String getRemark() {
            return remark;
        }

        public String getDownloadPath() {
            return downloadPath;
        }

        public int getIsForced() {
            return isForced;
        }

        public String getLimitVersion() {
            return limitVersion;
        }
    }
}
