/*
 * Pairs a name with a check flag; the constructor sets only the name, so isCheck() starts false.
 */
package com.ralderen.picture.bean;

public class FormatBean {
    private String name;
    private boolean isCheck;

    public FormatBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return isCheck;
    }
}
