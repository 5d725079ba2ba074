/*
 * Wraps one data object with oss_url and oss_name. When data is absent, getData() returns null, so
 * callers check it before reading either string.
 */
package com.ralderen.picture.bean;

public class DownloadBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String oss_url;
        private String oss_name;

        public String getOss_url() {
            return oss_url;
        }

        public String getOss_name() {
            return oss_name;
        }
    }
}
