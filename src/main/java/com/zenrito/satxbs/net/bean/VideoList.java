/*
 * Wraps an int code and a list of video collections. Each collection has a clid, title, author,
 * video count, update time and thumbnail, all as strings.
 */
package com.zenrito.satxbs.net.bean;

import java.util.List;

public class VideoList {
    private int code;
    private List<Data> data;

    public int getCode() { return code; }
    public List<Data> getData() { return data; }

    public static class Data {
        private String clid;
        private String title;
        private String author;
        /**
         * Kept as a string; it must be parsed before any numeric use.
         */
        private String video_count;
        private String updated_time;
        private String thumbnail;

        public String getClid() { return clid; }
        public String getTitle() { return title; }
        public String getAuthor() { return author; }
        public String getVideo_count() { return video_count; }
        public String getUpdated_time() { return updated_time; }
        public String getThumbnail() { return thumbnail; }
    }
}
