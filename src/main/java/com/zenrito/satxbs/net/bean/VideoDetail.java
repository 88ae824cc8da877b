package com.zenrito.satxbs.net.bean;

public class VideoDetail {
    /**
     * The code is an int and comes with a msg, as in VideoPassword.
     */
    private int code;
    private String msg;
    private Data data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public Data getData() { return data; }

    public static class Data {
        private String title;
        private String url;
        /**
         * public_type is an int; each VideoSublist entry carries the same field.
         */
        private int public_type;

        public String getTitle() { return title; }

        /** The playable address; empty for a protected video until its password is fetched. */
        public String getUrl() { return url; }
        public int getPublic_type() { return public_type; }
    }
}
