/*
 * Holds a date, a method string and its list of SynastryTime entries as a Parcelable, so it can
 * travel in intents and bundles. The Parcel constructor reads the fields in the order
 * writeToParcel writes them: date, method, then times.
 */
package com.zenroro.analyzer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SynastryDate implements Parcelable {
    public String date;
    public String method;
    public ArrayList<SynastryTime> times;

    protected SynastryDate() {
    }

    protected SynastryDate(Parcel in) {
        date = in.readString();
        method = in.readString();
        // After unparceling, times is always a list, empty if none were written; the no-argument
        // constructor leaves it null.
        times = new ArrayList<>();
        in.readTypedList(times, SynastryTime.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(method);
        dest.writeTypedList(times);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SynastryDate> CREATOR = new Creator<SynastryDate>() {
        @Override
        public SynastryDate createFromParcel(Parcel in) {
            return new SynastryDate(in);
        }

        @Override
        public SynastryDate[] newArray(int size) {
            return new SynastryDate[size];
        }
    };
}
