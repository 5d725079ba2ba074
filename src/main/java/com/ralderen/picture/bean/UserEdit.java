/*
 * Carries an int status and a result string; absent values read as 0 and null.
 */
package com.ralderen.picture.bean;

public class UserEdit {
    private int status;
    private String result;

    public int getStatus() {
        return status;
    }

    public String getResult() {
        return result;
    }
}
