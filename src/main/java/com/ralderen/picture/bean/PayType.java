/*
 * Holds a list of entries, each carrying one code string; getData() is null when the list is
 * absent.
 */
package com.ralderen.picture.bean;

import java.util.List;

public class PayType {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String code;

        public String getCode() {
            return code;
        }
    }
}
