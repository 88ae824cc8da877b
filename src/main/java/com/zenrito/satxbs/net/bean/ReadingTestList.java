/*
 * Wraps a string code, a status and a list of entries, each with a list id, a name and its sublist
 * ids.
 */
package com.zenrito.satxbs.net.bean;

import java.util.List;

public class ReadingTestList {
    private String code;
    private String status;
    private List<ResultBean> data;

    public String getCode() { return code; }
    public String getStatus() { return status; }
    public List<ResultBean> getData() { return data; }

    public static class ResultBean {
        private String list;
        private String name;
        /**
         * Sublists are given as bare strings, with no names or counts attached.
         */
        private List<String> sublist;

        public String getList() { return list; }
        public String getName() { return name; }
        public List<String> getSublist() { return sublist; }
    }
}
