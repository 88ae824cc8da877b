/*
 * Models a two-level tree under an int result code: data holds a list of top rows, and each top
 * row holds its own list of sub-rows. Both levels carry id, name, update_time and lock as strings,
 * so any numeric or flag meaning in them is left to the caller to parse.
 */
package com.zenrito.satxbs.net.bean;

import java.util.List;

public class AdvancedSection {
    private int code;
    private Data data;

    public int getCode() { return code; }
    public Data getData() { return data; }

    public static class Data {
        private List<ListBean> list;

        public List<ListBean> getList() { return list; }

        public static class ListBean {
            private String id;
            private String name;
            private String update_time;
            private String lock;
            private List<SublistBean> list;

            public String getId() { return id; }
            public String getName() { return name; }
            public String getUpdate_time() { return update_time; }
            public String getLock() { return lock; }
            public List<SublistBean> getList() { return list; }

            /**
             * Has the same four fields as its parent row but no further list, so the tree stops at
             * two levels.
             */
            public static class SublistBean {
                private String id;
                private String name;
                private String update_time;
                private String lock;

                public String getId() { return id; }
                public String getName() { return name; }
                public String getUpdate_time() { return update_time; }
                public String getLock() { return lock; }
            }
        }
    }
}
