/*
 * Holds a status, a token, a channel list and a user object; absent objects read as null and
 * absent ints as 0.
 */
package com.ralderen.picture.bean;

import java.util.List;

public class LoginResponse {
    private int status;
    private String token;
    private List<ChannelDataBean> channel;
    private UserBean user;

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public List<ChannelDataBean> getChannel() {
        return channel;
    }

    public UserBean getUser() {
        return user;
    }

    public static class ChannelDataBean {
        private int status;
        /**
         * status_num is a String here, while ChannelBean.DataBean reads the same key as an int, so
         * the two are not interchangeable.
         */
        private String status_num;

        public int getStatus() {
            return status;
        }

        public String getStatus_num() {
            return status_num;
        }
    }

    public static class UserBean {
        private String member_time;
        /**
         * login_num is an int here but a String in UserDetailBean.
         */
        private int login_num;
        private String is_tourist;

        public String getMember_time() {
            return member_time;
        }

        public int getLogin_num() {
            return login_num;
        }

        public String getIs_tourist() {
            return is_tourist;
        }
    }
}
