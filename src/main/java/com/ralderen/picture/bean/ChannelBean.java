/*
 * Holds a response made of a list of entries, each with two ints and a pay_status string.
 */
package com.ralderen.picture.bean;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ChannelBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int status;
        /**
         * Gson maps the JSON key status_num onto statusNum; without this the camelCase field would
         * stay 0.
         */
        @SerializedName("status_num")
        private int statusNum;
        private String pay_status;

        public int getStatus() {
            return status;
        }

        public int getStatusNum() {
            return statusNum;
        }

        public String getPay_status() {
            return pay_status;
        }
    }
}
