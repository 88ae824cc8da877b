/*
 * Holds a string code and data with a single count, which is also a string, so callers must parse
 * it.
 */
package com.zenrito.satxbs.net.bean;

public class ReadingTestStatus {
    private String code;
    private Data data;

    public String getCode() { return code; }
    public Data getData() { return data; }

    public static class Data {
        private String count;

        public String getCount() { return count; }
    }
}
