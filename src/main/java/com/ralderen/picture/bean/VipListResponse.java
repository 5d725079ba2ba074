/*
 * Holds a list of entries, each with an int id and day_time, plus money, originalMoney and avg as
 * strings.
 */
package com.ralderen.picture.bean;

import java.util.List;

public class VipListResponse {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        /**
         * money, originalMoney and avg are text, so they keep the digits as sent and need parsing
         * before any sum.
         */
        private String money;
        private int day_time;
        private String originalMoney;
        private String avg;

        public int getId() {
            return id;
        }

        public String getMoney() {
            return money;
        }

        public int getDay_time() {
            return day_time;
        }

        public String getOriginalMoney() {
            return originalMoney;
        }

        public String getAvg() {
            return avg;
        }
    }
}
