/*
 * Holds an id and content pair, both set by the constructor. remark stays null and isSelected
 * stays false, as nothing here changes them. VipRemarkAdapter shows content.
 */
package com.ralderen.picture.bean;

public class PublicBean {
    private int id;
    private String content;
    private String remark;
    private boolean isSelected;

    public PublicBean(int id, String content) {
        this.id = id;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getRemark() {
        return remark;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
