/*
 * Wraps one data object with an int pay_version, which reads as 0 when the key is absent.
 */
package com.ralderen.picture.bean;

public class payBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int pay_version;

        public int getPay_version() {
            return pay_version;
        }
    }
}
