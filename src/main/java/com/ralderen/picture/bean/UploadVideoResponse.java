/*
 * Carries one int status, 0 when the key is absent.
 */
package com.ralderen.picture.bean;

public class UploadVideoResponse {
    private int status;

    public int getStatus() {
        return status;
    }
}
