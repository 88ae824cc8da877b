/*
 * Wraps an int code and a list of sections. Each section has a sid, a name and a list of papers,
 * and each paper has a pid, a name and a lock string.
 */
package com.zenrito.satxbs.net.bean;

import java.util.List;

public class RealQuestion {
    private int code;
    private List<ResultBean> data;

    public int getCode() { return code; }
    public List<ResultBean> getData() { return data; }

    /** A section with its papers. */
    public static class ResultBean {
        private String sid;
        private String name;
        private List<ListBean> list;

        public String getSid() { return sid; }
        public String getName() { return name; }
        public List<ListBean> getList() { return list; }

        public static class ListBean {
            private String pid;
            private String name;
            /**
             * Lock is a string, so any check on it is a string comparison done by the caller.
             */
            private String lock;

            public String getPid() { return pid; }
            public String getName() { return name; }
            public String getLock() { return lock; }
        }
    }
}
