/*
 * Nests its payload two levels deep, so the values sit at getData().getData(), and either level
 * can be null. The inner DataBean pairs int fields with ContentBean objects that each hold one
 * string. RemarkBean holds a list of strings.
 */
package com.ralderen.picture.bean;

import java.util.List;

public class VipSetBean {
    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    /**
     * This is only a wrapper: the real fields are in its own data, a DataBean.
     */
    public static class DataBeanX {
        private DataBean data;

        public DataBean getData() {
            return data;
        }
    }

    /**
     * Each object field sits beside an int with a related name, such as visit with visit_id or top
     * with is_top. Nothing here links the two, and each object is null when its key is absent.
     */
    public static class DataBean {
        private int open_time;
        private int is_head;
        private int visit_id;
        private ContentBean visit;
        private int material_id;
        private ContentBean material;
        private int is_top;
        private ContentBean top;
        private int is_exchange;
        private int head_id;
        private ContentBean head;
        private int remark_id;
        private RemarkBean remark;

        public int getOpen_time() {
            return open_time;
        }

        public int getIs_head() {
            return is_head;
        }

        public int getVisit_id() {
            return visit_id;
        }

        public ContentBean getVisit() {
            return visit;
        }

        public int getMaterial_id() {
            return material_id;
        }

        public ContentBean getMaterial() {
            return material;
        }

        public int getIs_top() {
            return is_top;
        }

        public ContentBean getTop() {
            return top;
        }

        public int getIs_exchange() {
            return is_exchange;
        }

        public int getHead_id() {
            return head_id;
        }

        public ContentBean getHead() {
            return head;
        }

        public int getRemark_id() {
            return remark_id;
        }

        public RemarkBean getRemark() {
            return remark;
        }
    }

    public static class ContentBean {
        private String content;

        public String getContent() {
            return content;
        }
    }

    public static class RemarkBean {
        /**
         * Unlike ContentBean's single string, content here is a list of strings, null when absent.
         */
        private List<String> content;

        public List<String> getContent() {
            return content;
        }
    }
}
