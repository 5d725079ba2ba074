/*
 * Wraps one data object of seven strings: id, name, avatar, mobile, member_time, login_num and
 * is_tourist.
 */
package com.ralderen.picture.bean;

public class UserDetailBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String name;
        private String avatar;
        private String mobile;
        private String member_time;
        /**
         * login_num is a String here, unlike the int in LoginResponse.UserBean, so it must be
         * parsed before counting.
         */
        private String login_num;
        /**
         * is_tourist is text, as in LoginResponse.UserBean.
         */
        private String is_tourist;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getMobile() {
            return mobile;
        }

        public String getMember_time() {
            return member_time;
        }

        public String getLogin_num() {
            return login_num;
        }

        public String getIs_tourist() {
            return is_tourist;
        }
    }
}
