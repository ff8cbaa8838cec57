/*
 * Holds six strings describing one file entry and makes them Parcelable. The Parcel constructor,
 * reached through CREATOR, restores them with readFromParcel.
 */
package com.galdadex.android.parser;

import android.os.Parcel;
import android.os.Parcelable;

public class PayAndAccessFileDetailParser implements Parcelable{

    /**
     * All six start empty. A null passed to a setter is written and read back as null, so getters
     * can still return null.
     */
    String filename="", uploaddate="",tat="", Speackar="", Balance="", Duration="";

    public PayAndAccessFileDetailParser() {

    }

    public PayAndAccessFileDetailParser(Parcel parcel) {
        readFromParcel(parcel);
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getUploaddate() {
        return uploaddate;
    }

    public void setUploaddate(String uploaddate) {
        this.uploaddate = uploaddate;
    }

    public String getTat() {
        return tat;
    }

    public void setTat(String tat) {
        this.tat = tat;
    }

    public String getSpeackar() {
        return Speackar;
    }

    public void setSpeackar(String speackar) {
        Speackar = speackar;
    }

    public String getBalance() {
        return Balance;
    }

    public void setBalance(String balance) {
        Balance = balance;
    }

    public String getDuration() {
        return Duration;
    }

    public void setDuration(String duration) {
        Duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes Duration before Balance, unlike their declaration order. readFromParcel reads in this
     * same order, so the two methods must change together; swapping only one side would put the
     * balance value into Duration and the duration value into Balance.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filename);
        dest.writeString(uploaddate);
        dest.writeString(tat);
        dest.writeString(Speackar);
        dest.writeString(Duration);
        dest.writeString(Balance);
    }

    /**
     * Mirrors writeToParcel field for field and overwrites every field, including the empty-string
     * defaults set by the initializers.
     */
    public void readFromParcel(Parcel source) {
        filename = source.readString();
        uploaddate = source.readString();
        tat = source.readString();
        Speackar = source.readString();
        Duration = source.readString();
        Balance = source.readString();
    }

    public static final Creator<PayAndAccessFileDetailParser> CREATOR = new Creator<PayAndAccessFileDetailParser>() {
        @Override
        public PayAndAccessFileDetailParser createFromParcel(Parcel parcel) {
            return new PayAndAccessFileDetailParser(parcel);
        }

        @Override
        public PayAndAccessFileDetailParser[] newArray(int i) {
            return new PayAndAccessFileDetailParser[i];
        }
    };
}
