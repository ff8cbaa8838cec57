/*
 * Wraps a list of PayAndAccessDataParser items so the whole list can cross a Parcel: writeToParcel
 * writes it with writeList, and CREATOR rebuilds it through readFromParcel.
 */
package com.galdadex.android.parser;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PayAndAccessParser implements Parcelable{

    /**
     * Null after the no-argument constructor until setData is called.
     */
    List<PayAndAccessDataParser> data;


    public PayAndAccessParser() {

    }

    public List<PayAndAccessDataParser> getData() {
        return data;
    }

    public void setData(List<PayAndAccessDataParser> data) {
        this.data = data;
    }


    public PayAndAccessParser(Parcel parcel) {
        readFromParcel(parcel);
    }

    public static final Creator<PayAndAccessParser> CREATOR = new Creator<PayAndAccessParser>() {
        @Override
        public PayAndAccessParser createFromParcel(Parcel parcel) {
            return new PayAndAccessParser(parcel);
        }

        @Override
        public PayAndAccessParser[] newArray(int i) {
            return new PayAndAccessParser[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(data);
    }

    /**
     * Replaces data with a new ArrayList before reading, so an unparceled instance never holds a
     * null list; the item class's loader is what lets readList recreate the items.
     */
    public void readFromParcel(Parcel source) {
        data = new ArrayList<PayAndAccessDataParser>();
        source.readList(this.data,PayAndAccessDataParser.class.getClassLoader());
    }
}
