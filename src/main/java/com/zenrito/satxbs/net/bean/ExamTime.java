/*
 * Holds the time and dengmao_time strings; being Parcelable lets one instance pass through an
 * Intent or Bundle.
 */
package com.zenrito.satxbs.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** An exam date; ExamTimeActivity returns the chosen one in its result Intent. */
public class ExamTime implements Parcelable {
    private String time;
    private String dengmao_time;

    /**
     * Leaves both fields null; with no setters, such an instance stays empty unless it is filled
     * from outside.
     */
    public ExamTime() {
    }

    /**
     * Must read time and then dengmao_time, the same order in which writeToParcel writes them.
     */
    protected ExamTime(Parcel in) {
        time = in.readString();
        dengmao_time = in.readString();
    }

    public String getTime() { return time; }
    public String getDengmao_time() { return dengmao_time; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(time);
        dest.writeString(dengmao_time);
    }

    public static final Creator<ExamTime> CREATOR = new Creator<ExamTime>() {
        @Override
        public ExamTime createFromParcel(Parcel in) { return new ExamTime(in); }

        @Override
        public ExamTime[] newArray(int size) { return new ExamTime[size]; }
    };
}
