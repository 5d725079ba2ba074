/*
 * Carries one string, data, which reads as null when absent.
 */
package com.ralderen.picture.bean;

public class OrderResponse {
    private String data;

    public String getData() {
        return data;
    }
}
