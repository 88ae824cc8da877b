/*
 * Wraps a string code, a status and a list of words. Each word carries the same fields as
 * HighTestWords.Word plus a prototype and a time, and keeps list and sublist as strings.
 */
package com.zenrito.satxbs.net.bean;

import java.util.List;

public class ReadingTestWords {
    private String code;
    private String status;
    /**
     * The field is named data but holds the words directly, not a wrapper with a list as in
     * HighTestWords.
     */
    private List<Word> data;

    public String getCode() { return code; }
    public String getStatus() { return status; }
    public List<Word> getData() { return data; }

    public static class Word {
        private String word;
        private String prototype;
        private String meaning;
        private String type;
        private String similar;
        private String example;
        private String frequency;
        private String list;
        private String sublist;
        /**
         * Time is a string; nothing here parses or orders it.
         */
        private String time;

        public String getWord() { return word; }
        public String getPrototype() { return prototype; }
        public String getMeaning() { return meaning; }
        public String getType() { return type; }
        public String getSimilar() { return similar; }
        public String getExample() { return example; }
        public String getFrequency() { return frequency; }
        public String getList() { return list; }
        public String getSublist() { return sublist; }
        public String getTime() { return time; }
    }
}
