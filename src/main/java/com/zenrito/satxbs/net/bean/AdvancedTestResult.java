/*
 * Holds an int result code and a list of graded items. Each item keeps its content, type,
 * explanation, the correct answer and a result string, plus options that each carry their own type
 * and explanation.
 */
package com.zenrito.satxbs.net.bean;

import java.util.List;

public class AdvancedTestResult {
    private int code;
    private List<Data> data;

    public int getCode() { return code; }
    public List<Data> getData() { return data; }

    public static class Data {
        private String content;
        private String type;
        private String explain;
        private String answer;
        private String result;
        private List<Options> options;

        public String getContent() { return content; }
        public String getType() { return type; }
        public String getExplain() { return explain; }
        public String getAnswer() { return answer; }
        public String getResult() { return result; }
        public List<Options> getOptions() { return options; }

        /**
         * Unlike AdvancedTest's Options these are not Parcelable, and they add type and explain
         * fields.
         */
        public static class Options {
            private String op;
            private String type;
            private String explain;

            public String getOp() { return op; }
            public String getType() { return type; }
            public String getExplain() { return explain; }
        }
    }
}
