/*
 * Holds a code, a message and a data object with one file_key; an absent code reads as 0 and an
 * absent data object as null.
 */
package com.ralderen.picture.bean;

public class SdkBean {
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
        private String file_key;

        public String getFile_key() {
            return file_key;
        }
    }
}
