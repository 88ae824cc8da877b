/*
 * Wraps an int code, a status and a list of lessons, each with a name and an int begin and end
 * that bound it.
 */
package com.zenrito.satxbs.net.bean;

import java.util.List;

public class ReadingLessions {
    private int code;
    private String status;
    private List<Data> data;

    public int getCode() { return code; }
    public String getStatus() { return status; }
    public List<Data> getData() { return data; }

    public static class Data {
        /**
         * These bounds are ints here, unlike the string begin and end of the passage beans.
         */
        private int begin;
        private int end;
        private String name;

        public int getBegin() { return begin; }
        public int getEnd() { return end; }
        public String getName() { return name; }
    }
}
