/*
 * Carries an int result code and a list of test words, where each word has an id, content, answer
 * and a list of option strings. Data and Options implement Parcelable so that a word can travel
 * inside a Bundle. Each class writes its fields and reads them back in the same fixed order.
 */
package com.zenrito.satxbs.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AdvancedTest {
    private int code;
    private List<Data> data;

    public int getCode() { return code; }
    public List<Data> getData() { return data; }

    /** One test word; handed to AdvancedTestFragment in its arguments. */
    public static class Data implements Parcelable {
        private String id;
        private String content;
        private String answer;
        private List<Options> options;

        /**
         * Reads the fields in exactly the order writeToParcel writes them: id, content, answer,
         * then the typed options list. Reordering either side would shift every later value into
         * the wrong field.
         */
        protected Data(Parcel in) {
            id = in.readString();
            content = in.readString();
            answer = in.readString();
            // Needs Options.CREATOR to rebuild each element; a list written as null comes back as
            // null.
            options = in.createTypedArrayList(Options.CREATOR);
        }

        public String getId() { return id; }
        public String getContent() { return content; }
        public String getAnswer() { return answer; }
        public List<Options> getOptions() { return options; }

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(content);
            dest.writeString(answer);
            dest.writeTypedList(options);
        }

        /**
         * Parcel looks this field up by name, so it must stay public, static, final and be called
         * CREATOR.
         */
        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) { return new Data(in); }

            @Override
            public Data[] newArray(int size) { return new Data[size]; }
        };

        public static class Options implements Parcelable {
            private String op;

            protected Options(Parcel in) {
                op = in.readString();
            }

            public String getOp() { return op; }

            @Override
            public int describeContents() { return 0; }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(op);
            }

            public static final Creator<Options> CREATOR = new Creator<Options>() {
                @Override
                public Options createFromParcel(Parcel in) { return new Options(in); }

                @Override
                public Options[] newArray(int size) { return new Options[size]; }
            };
        }
    }
}
