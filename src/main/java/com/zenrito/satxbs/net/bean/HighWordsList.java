/*
 * Describes a two-level tree of lists: a string code, then data holding top lists, each with its
 * own sublists. Both levels carry name, frequency and lock. Only the sublist rows also carry
 * listId and sublistId, so a single sublist row names both keys by itself.
 */
package com.zenrito.satxbs.net.bean;

import java.util.List;

public class HighWordsList {
    /**
     * This code is a string, while several sibling answers use an int code.
     */
    private String code;
    private DataBean data;

    public String getCode() { return code; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() { return list; }

        public static class ListBean {
            private String name;
            private String frequency;
            private String lock;
            private List<SublistBean> list;

            public String getName() { return name; }
            public String getFrequency() { return frequency; }
            public String getLock() { return lock; }
            public List<SublistBean> getList() { return list; }

            public static class SublistBean {
                private String name;
                private String frequency;
                private String lock;
                /**
                 * Holds the parent's id; the parent row itself has no id field.
                 */
                private String listId;
                private String sublistId;

                public String getName() { return name; }
                public String getFrequency() { return frequency; }
                public String getLock() { return lock; }
                public String getListId() { return listId; }
                public String getSublistId() { return sublistId; }
            }
        }
    }
}
