/*
 * Holds twelve string values behind getters only. Nothing in the class sets them, so each stays
 * null unless a reflective parser writes the field. Keys are matched by each field's exact
 * spelling, since no field renames its key.
 */
package com.ralderen.picture.bean;

public class ConfigBean {
    private String wx_app_id;
    private String gh_ori_id;
    private String mer_app_id;
    private String openid;
    private String buyer_id;
    private String path_url;
    /**
     * miniProgramType and signKey are camelCase among snake_case fields, so their keys must be
     * spelled the same camelCase way to be filled.
     */
    private String miniProgramType;
    private String accsplit_flag;
    private String jump_scheme;
    private String activity_no;
    private String benefit_amount;
    private String signKey;

    public String getWx_app_id() {
        return wx_app_id;
    }

    public String getGh_ori_id() {
        return gh_ori_id;
    }

    public String getMer_app_id() {
        return mer_app_id;
    }

    public String getOpenid() {
        return openid;
    }

    public String getBuyer_id() {
        return buyer_id;
    }

    public String getPath_url() {
        return path_url;
    }

    public String getMiniProgramType() {
        return miniProgramType;
    }

    public String getAccsplit_flag() {
        return accsplit_flag;
    }

    public String getJump_scheme() {
        return jump_scheme;
    }

    public String getActivity_no() {
        return activity_no;
    }

    public String getBenefit_amount() {
        return benefit_amount;
    }

    public String getSignKey() {
        return signKey;
    }
}
