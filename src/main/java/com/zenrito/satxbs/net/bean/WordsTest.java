/*
 * Holds a response code and a list of test words. Each word has its meaning, type, list, sublist
 * and a list of option strings. Every word can be written to a Parcel and rebuilt from it, so one
 * word can be passed inside a Bundle.
 */
package com.zenrito.satxbs.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class WordsTest {
    private String code;
    private List<Test> data;

    public String getCode() { return code; }
    public List<Test> getData() { return data; }

    /** One test word with its choices; handed to HighWordsTestFragment in its arguments. */
    public static class Test implements Parcelable {
        private String word;
        private String meaning;
        private String type;
        private String list;
        private String sublist;
        private List<String> options;

        /**
         * Field order must match writeToParcel. The five plain strings come first and the option
         * list comes last.
         */
        protected Test(Parcel in) {
            word = in.readString();
            meaning = in.readString();
            type = in.readString();
            list = in.readString();
            sublist = in.readString();
            // Pairs with writeStringList below. A list written as null reads back as null, and an
            // empty list reads back as an empty ArrayList.
            options = in.createStringArrayList();
        }

        public String getWord() { return word; }
        public String getMeaning() { return meaning; }
        public String getType() { return type; }
        public String getList() { return list; }
        public String getSublist() { return sublist; }
        public List<String> getOptions() { return options; }

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(word);
            dest.writeString(meaning);
            dest.writeString(type);
            dest.writeString(list);
            dest.writeString(sublist);
            // Writes the options after the five strings, which is the position the constructor
            // reads them from.
            dest.writeStringList(options);
        }

        public static final Creator<Test> CREATOR = new Creator<Test>() {
            @Override
            public Test createFromParcel(Parcel in) { return new Test(in); }

            @Override
            public Test[] newArray(int size) { return new Test[size]; }
        };
    }
}
