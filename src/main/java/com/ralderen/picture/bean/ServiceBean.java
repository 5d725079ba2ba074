/*
 * Holds a list of entries, each with one email string, null when absent.
 */
package com.ralderen.picture.bean;

import java.util.List;

public class ServiceBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String email;

        public String getEmail() {
            return email;
        }
    }
}
