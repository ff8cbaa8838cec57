/*
 * Holds five strings for one dropdown entry and flattens them into a Parcel. CREATOR calls the
 * Parcel constructor, which hands off to readFromParcel to restore the same five fields.
 */
package com.galdadex.android.parser;

import android.os.Parcel;
import android.os.Parcelable;

public class DropdownListDataParser implements Parcelable{

    /**
     * These start as empty strings, but a setter or a Parcel read can still make any of them null,
     * since readString returns null for a null that was written.
     */
    String Name="", value="",data="",filelist="",filelistdate="";

    public DropdownListDataParser() {

    }

    public DropdownListDataParser(Parcel parcel) {
        readFromParcel(parcel);
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }


    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getFilelist() {
        return filelist;
    }

    public void setFilelist(String filelist) {
        this.filelist = filelist;
    }

    public String getFilelistdate() {
        return filelistdate;
    }

    public void setFilelistdate(String filelistdate) {
        this.filelistdate = filelistdate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the five fields in a fixed order that readFromParcel must read back one for one;
     * adding a field means changing both methods at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Name);
        dest.writeString(value);
        dest.writeString(data);
        dest.writeString(filelist);
        dest.writeString(filelistdate);
    }

    /**
     * Overwrites every field, including the empty-string defaults, so it can also refill an
     * existing instance from a Parcel positioned at the start of such a record.
     */
    public void readFromParcel(Parcel source) {
        Name = source.readString();
        value = source.readString();
        data = source.readString();
        filelist = source.readString();
        filelistdate = source.readString();
    }

    public static final Creator<DropdownListDataParser> CREATOR = new Creator<DropdownListDataParser>() {
        @Override
        public DropdownListDataParser createFromParcel(Parcel parcel) {
            return new DropdownListDataParser(parcel);
        }

        @Override
        public DropdownListDataParser[] newArray(int i) {
            return new DropdownListDataParser[i];
        }
    };
}
