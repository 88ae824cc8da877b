/*
 * Wraps an int code and a data object whose list holds words. Each word keeps its spelling,
 * meaning, type, similar words, example and frequency, plus the list and sublist it belongs to,
 * all as strings.
 */
package com.zenrito.satxbs.net.bean;

import java.util.List;

public class HighTestWords {
    private int code;
    private Data data;

    public int getCode() { return code; }
    public Data getData() { return data; }

    public static class Data {
        private List<Word> list;

        public List<Word> getList() { return list; }

        public static class Word {
            private String word;
            private String meaning;
            private String type;
            private String similar;
            private String example;
            /**
             * Frequency, list and sublist are strings, so callers must parse them before any
             * numeric comparison.
             */
            private String frequency;
            private String list;
            private String sublist;

            public String getWord() { return word; }
            public String getMeaning() { return meaning; }
            public String getType() { return type; }
            public String getSimilar() { return similar; }
            public String getExample() { return example; }
            public String getFrequency() { return frequency; }
            public String getList() { return list; }
            public String getSublist() { return sublist; }
        }
    }
}
