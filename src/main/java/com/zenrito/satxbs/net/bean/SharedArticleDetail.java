/*
 * Wraps an int code and one article's title and the url to load it from.
 */
package com.zenrito.satxbs.net.bean;

public class SharedArticleDetail {
    private int code;
    private Data data;

    public int getCode() { return code; }
    public Data getData() { return data; }

    public static class Data {
        private String title;
        private String url;

        public String getTitle() { return title; }
        public String getUrl() { return url; }
    }
}
