/*
 * Holds a list of channel items, each with a discount string, two Integer flags and two strings.
 */
package com.ralderen.picture.bean;

import java.util.List;

public class PayDataBean {
    private List<ChannelItem> channel;

    public List<ChannelItem> getChannel() {
        return channel;
    }

    public static class ChannelItem {
        private String discount;
        /**
         * This is a boxed Integer, so an absent flag stays null, and unboxing it into an int
         * throws a NullPointerException.
         */
        private Integer is_pay_wx;
        private Integer is_pay_ali;
        private String pay_wx;
        private String pay_ali;

        public String getDiscount() {
            return discount;
        }

        public Integer getIs_pay_wx() {
            return is_pay_wx;
        }

        public Integer getIs_pay_ali() {
            return is_pay_ali;
        }

        public String getPay_wx() {
            return pay_wx;
        }

        public String getPay_ali() {
            return pay_ali;
        }
    }
}
