package com.zenrito.satxbs.net.bean;

import java.util.List;

public class WordsList210 {
    private int code;
    private List<Data> data;

    /**
     * Stays 0 when the parsed response carries no code.
     */
    public int getCode() { return code; }
    /**
     * Null when the response has no data.
     */
    public List<Data> getData() { return data; }

    /** A word category: type 1 new SAT, 2 old SAT, 3 reading words, 4 advanced words. */
    public static class Data {
        private int type;
        private String name;

        public int getType() { return type; }
        public String getName() { return name; }
    }
}
