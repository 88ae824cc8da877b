/*
 * Models a ranking answer: under an int code, data holds notices, the caller's own entry and the
 * ranked list. Rank, unit and score are all strings, so ordering or arithmetic on them needs
 * parsing first. The ranked list keeps whatever order the answer gives.
 */
package com.zenrito.satxbs.net.bean;

import java.util.List;

public class Rank {
    private int code;
    private Data data;

    public int getCode() { return code; }
    public Data getData() { return data; }

    public static class Data {
        private List<Notice> notice;
        private Mine mine;
        private List<RankItem> ranks;

        public List<Notice> getNotice() { return notice; }
        public Mine getMine() { return mine; }
        public List<RankItem> getRanks() { return ranks; }

        /**
         * Wraps a single string, so the notice list is a list of one-field objects rather than a
         * list of strings.
         */
        public static class Notice {
            private String notice;

            public String getNotice() { return notice; }
        }

        /** The caller's own line. */
        public static class Mine {
            private String rank;
            private String unit;
            private String avatar_middle;

            public String getRank() { return rank; }
            public String getUnit() { return unit; }
            public String getAvatar_middle() { return avatar_middle; }
        }

        /**
         * Carries the same rank, unit and avatar fields as Mine, plus a user name, an update time
         * and a score.
         */
        public static class RankItem {
            private String uname;
            private String rank;
            private String unit;
            private String avatar_middle;
            private String update_time;
            private String score;

            public String getUname() { return uname; }
            public String getRank() { return rank; }
            public String getUnit() { return unit; }
            public String getAvatar_middle() { return avatar_middle; }
            public String getUpdate_time() { return update_time; }
            public String getScore() { return score; }
        }
    }
}
