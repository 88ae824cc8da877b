/*
 * Wraps an int code, a message and data holding just one url string.
 */
package com.zenrito.satxbs.net.bean;

public class VideoPassword {
    private int code;
    private String msg;
    private Data data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public Data getData() { return data; }

    public static class Data {
        private String url;

        public String getUrl() { return url; }
    }
}
