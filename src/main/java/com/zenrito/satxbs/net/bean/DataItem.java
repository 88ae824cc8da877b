/*
 * Groups the Item row type, which holds one passage's content, explanation and name plus its psid,
 * sid, begin, end and pid strings. All are set once through the constructor and read through
 * getters.
 */
package com.zenrito.satxbs.net.bean;

/** Rows of the passage list in RealQuestionExpandFragment. */
public class DataItem {

    public static class Item {
        private String content;
        private String explain;
        private String name;
        private String psid;
        private String sid;
        private String begin;
        private String end;
        private String pid;

        /**
         * All eight arguments are Strings taken by position, so callers must pass them in exactly
         * this order; a swap still compiles but mislabels the row.
         */
        public Item(String content, String explain, String name, String psid, String sid, String begin,
                    String end, String pid) {
            this.content = content;
            this.explain = explain;
            this.name = name;
            this.psid = psid;
            this.sid = sid;
            this.begin = begin;
            this.end = end;
            this.pid = pid;
        }

        /**
         * getContet returns the content field.
         */
        public String getContet() { return content; }
        public String getExplain() { return explain; }
        public String getName() { return name; }
        public String getPsid() { return psid; }
        public String getSid() { return sid; }
        public String getBegin() { return begin; }
        public String getEnd() { return end; }
        public String getPid() { return pid; }
    }
}
