/*
 * Wraps a string code, a status and sublist entries, each pairing a sublist id with its name and a
 * count.
 */
package com.zenrito.satxbs.net.bean;

import java.util.List;

public class ReadingTestSublist {
    private String code;
    private String status;
    private List<ResultBean> data;

    public String getCode() { return code; }
    public String getStatus() { return status; }
    public List<ResultBean> getData() { return data; }

    public static class ResultBean {
        private String sublist;
        private String name;
        /**
         * The count is a string, so it must be parsed before it is used as a number.
         */
        private String count;

        public String getSublist() { return sublist; }
        public String getName() { return name; }
        public String getCount() { return count; }
    }
}
