/*
 * Holds one data object with two passage lists, reading and writingandlanguage, that share the
 * Passage type. Each passage has the same eight strings as DataItem.Item, so a row can be built by
 * copying them one for one in constructor order.
 */
package com.zenrito.satxbs.net.bean;

import java.util.List;

public class RealQuestionExpand {
    private ResultBean data;

    public ResultBean getData() { return data; }

    public static class ResultBean {
        private List<Passage> reading;
        private List<Passage> writingandlanguage;

        public List<Passage> getReading() { return reading; }
        public List<Passage> getWritingandlanguage() { return writingandlanguage; }

        public static class Passage {
            private String content;
            private String explain;
            private String name;
            private String psid;
            private String sid;
            /**
             * Begin and end are strings here, while ReadingLessions uses ints for its bounds.
             */
            private String begin;
            private String end;
            private String pid;

            public String getContent() { return content; }
            public String getExplain() { return explain; }
            public String getName() { return name; }
            public String getPsid() { return psid; }
            public String getSid() { return sid; }
            public String getBegin() { return begin; }
            public String getEnd() { return end; }
            public String getPid() { return pid; }
        }
    }
}
