/*
 * Holds a list of entries, each with one int state; an absent state reads as 0, indistinguishable
 * from a sent 0.
 */
package com.ralderen.picture.bean;

import java.util.List;

public class PollingsBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int state;

        public int getState() {
            return state;
        }
    }
}
