/*
 * Holds a start and an end string as a Parcelable and serves as the entry type of
 * SynastryDate.times. writeToParcel and the Parcel constructor must keep the order start, then
 * end, or the two values swap.
 */
package com.zenroro.analyzer;

import android.os.Parcel;
import android.os.Parcelable;

public class SynastryTime implements Parcelable {
    public String start;
    public String end;

    protected SynastryTime(){}

    protected SynastryTime(Parcel in) {
        start = in.readString();
        end = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(start);
        dest.writeString(end);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * readTypedList in SynastryDate uses this to rebuild each entry.
     */
    public static final Creator<SynastryTime> CREATOR = new Creator<SynastryTime>() {
        @Override
        public SynastryTime createFromParcel(Parcel in) {
            return new SynastryTime(in);
        }

        @Override
        public SynastryTime[] newArray(int size) {
            return new SynastryTime[size];
        }
    };
}
