/*
 * Wraps one Data object that holds thirty-one string fields and nothing else: order, time, amount,
 * URL, store and terminal values plus a sign. Only getters exist, so each field is null unless a
 * parser writes it. Callers must check that data is present before reading any of it.
 */
package com.ralderen.picture.bean;

public class PayItem {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Every value is a String, amounts and times included, and nothing is parsed or validated on
     * the way in.
     */
    public static class Data {
        private String version;
        private String mer_no;
        private String mer_key;
        private String mer_order_no;
        private String create_time;
        private String expire_time;
        /**
         * order_amt keeps the exact text received, with no floating-point rounding, but must be
         * parsed before any arithmetic or comparison.
         */
        private String order_amt;
        private String notify_url;
        private String return_url;
        private String create_ip;
        private String goods_name;
        private String store_id;
        private String product_code;
        private String clear_cycle;
        private String pay_extra;
        private String sign;
        /**
         * redirectUrl is camelCase among snake_case names, so its key must match that spelling to
         * be filled.
         */
        private String redirectUrl;
        private String code_url;
        private String appid_source;
        private String body;
        private String member_ip;
        private String merchant_id;
        /**
         * order_no sits beside mer_order_no. Nothing in this class links the two, so each holds
         * only what its own key supplied.
         */
        private String order_no;
        private String seller_email;
        private String store_name;
        private String store_phone;
        private String terminal_info;
        private String terminal_type;
        private String title;
        /**
         * total_fee, like order_amt, is text; an absent value reads as null, not zero.
         */
        private String total_fee;
        /**
         * transtime, create_time and expire_time are kept as text in whatever format the sender
         * used.
         */
        private String transtime;

        public String getVersion() {
            return version;
        }

        public String getMer_no() {
            return mer_no;
        }

        public String getMer_key() {
            return mer_key;
        }

        public String getMer_order_no() {
            return mer_order_no;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getExpire_time() {
            return expire_time;
        }

        public String getOrder_amt() {
            return order_amt;
        }

        public String getNotify_url() {
            return notify_url;
        }

        public String getReturn_url() {
            return return_url;
        }

        public String getCreate_ip() {
            return create_ip;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public String getStore_id() {
            return store_id;
        }

        public String getProduct_code() {
            return product_code;
        }

        public String getClear_cycle() {
            return clear_cycle;
        }

        public String getPay_extra() {
            return pay_extra;
        }

        public String getSign() {
            return sign;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }

        public String getCode_url() {
            return code_url;
        }

        public String getAppid_source() {
            return appid_source;
        }

        public String getBody() {
            return body;
        }

        public String getMember_ip() {
            return member_ip;
        }

        public String getMerchant_id() {
            return merchant_id;
        }

        public String getOrder_no() {
            return order_no;
        }

        public String getSeller_email() {
            return seller_email;
        }

        public String getStore_name() {
            return store_name;
        }

        public String getStore_phone() {
            return store_phone;
        }

        public String getTerminal_info() {
            return terminal_info;
        }

        public String getTerminal_type() {
            return terminal_type;
        }

        public String getTitle() {
            return title;
        }

        public String getTotal_fee() {
            return total_fee;
        }

        public String getTranstime() {
            return transtime;
        }
    }
}
