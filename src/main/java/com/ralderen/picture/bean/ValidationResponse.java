/*
 * Carries an int status and a msg_id string, 0 and null when absent.
 */
package com.ralderen.picture.bean;

public class ValidationResponse {
    private int status;
    private String msg_id;

    public int getStatus() {
        return status;
    }

    public String getMsg_id() {
        return msg_id;
    }
}
