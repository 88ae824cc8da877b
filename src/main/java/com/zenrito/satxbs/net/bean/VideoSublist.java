/*
 * Wraps an int code and a list of videos. Each video has an id, title, view count and thumbnail as
 * strings, and public_type as an int.
 */
package com.zenrito.satxbs.net.bean;

import java.util.List;

public class VideoSublist {
    private int code;
    private List<Data> data;

    public int getCode() { return code; }
    public List<Data> getData() { return data; }

    public static class Data {
        private String id;
        private String title;
        private String view_count;
        private String thumbnail;
        /**
         * The only int field of the row, so it reads as a number directly, unlike view_count.
         */
        private int public_type;

        public String getId() { return id; }
        public String getTitle() { return title; }
        public String getView_count() { return view_count; }
        public String getThumbnail() { return thumbnail; }
        public int getPublic_type() { return public_type; }
    }
}
