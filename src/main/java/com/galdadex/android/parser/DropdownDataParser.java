/*
 * Wraps a list of DropdownListDataParser entries so the whole list can cross an Android Parcel:
 * writeToParcel writes it with writeList, and CREATOR rebuilds it through the Parcel constructor,
 * which calls readFromParcel.
 */
package com.galdadex.android.parser;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DropdownDataParser implements Parcelable {

    /**
     * Null after the no-argument constructor until setData is called.
     */
    List<DropdownListDataParser> data;


    public DropdownDataParser() {

    }

    public List<DropdownListDataParser> getData() {
        return data;
    }

    public void setData(List<DropdownListDataParser> data) {
        this.data = data;
    }


    public DropdownDataParser(Parcel parcel) {
        readFromParcel(parcel);
    }

    public static final Creator<DropdownDataParser> CREATOR = new Creator<DropdownDataParser>() {
        @Override
        public DropdownDataParser createFromParcel(Parcel parcel) {
            return new DropdownDataParser(parcel);
        }

        @Override
        public DropdownDataParser[] newArray(int i) {
            return new DropdownDataParser[i];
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
     * Assigns a new ArrayList before reading, so an unparceled instance never holds a null list
     * and any earlier contents are dropped; the entry class's loader lets readList recreate the
     * entries.
     */
    public void readFromParcel(Parcel source) {
        data = new ArrayList<DropdownListDataParser>();
        source.readList(this.data,DropdownListDataParser.class.getClassLoader());
    }
}
