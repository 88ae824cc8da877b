/*
 * Holds a list of word questions, each with the word, four answer choices and the answer text.
 * Each question can be written to a Parcel and rebuilt from it, so a question can travel inside a
 * Bundle.
 */
package com.zenrito.satxbs.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class WordTest {
    private List<ListEntity> list;

    /**
     * Returns the stored list as it is, which is null when no list was ever set.
     */
    public List<ListEntity> getList() { return list; }

    /** One question; handed to WordTextFragment in its arguments. */
    public static class ListEntity implements Parcelable {
        private String word_name;
        private String an_a;
        private String an_b;
        private String an_c;
        private String an_d;
        private String answer;

        /**
         * Reads the six strings in exactly the order writeToParcel writes them. Reordering either
         * side would silently swap fields after a round trip.
         */
        protected ListEntity(Parcel in) {
            word_name = in.readString();
            an_a = in.readString();
            an_b = in.readString();
            an_c = in.readString();
            an_d = in.readString();
            answer = in.readString();
        }

        public String getWord_name() { return word_name; }
        public String getAn_a() { return an_a; }
        public String getAn_b() { return an_b; }
        public String getAn_c() { return an_c; }
        public String getAn_d() { return an_d; }
        public String getAnswer() { return answer; }

        /**
         * Returns 0 because the parcel carries only strings and no file descriptors.
         */
        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(word_name);
            dest.writeString(an_a);
            dest.writeString(an_b);
            dest.writeString(an_c);
            dest.writeString(an_d);
            dest.writeString(answer);
        }

        /**
         * Android's Parcelable contract requires this public static CREATOR field.
         * createFromParcel hands the parcel to the protected constructor.
         */
        public static final Creator<ListEntity> CREATOR = new Creator<ListEntity>() {
            @Override
            public ListEntity createFromParcel(Parcel in) { return new ListEntity(in); }

            @Override
            public ListEntity[] newArray(int size) { return new ListEntity[size]; }
        };
    }
}
