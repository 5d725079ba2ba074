/*
 * Wraps one data object carrying a token string; both are null when absent.
 */
package com.ralderen.picture.bean;

public class SdkLoginBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
