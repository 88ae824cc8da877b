/*
 * Wraps an int code, a status string and a list of words. Each word is given as content with a
 * type and an explanation string, with getters only.
 */
package com.zenrito.satxbs.net.bean;

import java.util.List;

public class AdvancedWordsList {
    private int code;
    private String status;
    private List<Data> data;

    public int getCode() { return code; }
    public String getStatus() { return status; }
    public List<Data> getData() { return data; }

    public static class Data {
        private String content;
        private String type;
        private String explain;

        public String getContent() { return content; }
        public String getType() { return type; }
        public String getExplain() { return explain; }
    }
}
