/*
 * Wraps an int result code and a list of entries, each carrying just an id string and a display
 * name.
 */
package com.zenrito.satxbs.net.bean;

import java.util.List;

public class AdvancedList {
    private int code;
    private List<Data> data;

    public int getCode() { return code; }
    public List<Data> getData() { return data; }

    public static class Data {
        private String id;
        private String name;

        public String getId() { return id; }
        public String getName() { return name; }
    }
}
