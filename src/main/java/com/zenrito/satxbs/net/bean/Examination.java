/*
 * Maps an answer with no code field: data wraps a list of questions. Each question has its number,
 * content, option strings, answer, and a text and a video explanation.
 */
package com.zenrito.satxbs.net.bean;

import java.util.List;

public class Examination {
    private DataEntity data;

    public DataEntity getData() { return data; }

    public static class DataEntity {
        private List<ListEntity> list;

        public List<ListEntity> getList() { return list; }

        public static class ListEntity {
            private String number;
            private String content;
            /**
             * Options are plain strings here, not the wrapped option objects that AdvancedTest
             * uses.
             */
            private List<String> options;
            private String answer;
            private String text_explain;
            private String video_explain;

            public String getNumber() { return number; }
            public String getContent() { return content; }
            public List<String> getOptions() { return options; }
            public String getAnswer() { return answer; }
            public String getText_explain() { return text_explain; }
            public String getVideo_explain() { return video_explain; }
        }
    }
}
