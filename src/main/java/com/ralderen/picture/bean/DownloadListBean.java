/*
 * Holds a status int and a list of entries, each with an int id plus title, url, create_time and
 * size as strings. An absent status reads as 0 and an absent list as null.
 */
package com.ralderen.picture.bean;

import java.util.List;

public class DownloadListBean {
    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String title;
        private String url;
        private String create_time;
        private String size;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getSize() {
            return size;
        }
    }
}
