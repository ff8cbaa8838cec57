/*
 * Parcelable holder for one list row of six strings, with getters only. writeToParcel and
 * readFromParcel go through the fields in one fixed order. CREATOR rebuilds an object through the
 * Parcel constructor, which reuses readFromParcel, so writing and reading match as long as that
 * order is kept in both places.
 */
package com.galdadex.android.parser;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file of the pay and access, paid transcript or file status lists. All six fields default
 * to empty strings.
 */
public class PayAndAccessDataParser implements Parcelable {

    String filename = "", status = "", viewid = "", amount = "", balance = "", downloadurl = "";

    public PayAndAccessDataParser() {

    }

    /**
     * Delegates to readFromParcel so CREATOR and direct reads share one field order.
     */
    public PayAndAccessDataParser(Parcel parcel) {
        readFromParcel(parcel);
    }

    public String getFilename() {
        return filename;
    }

    public String getStatus() {
        return status;
    }

    public String getViewid() {
        return viewid;
    }

    public String getAmount() {
        return amount;
    }

    public String getBalance() {
        return balance;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel reads the six strings in this same order.
        dest.writeString(filename);
        dest.writeString(status);
        dest.writeString(viewid);
        dest.writeString(amount);
        dest.writeString(balance);
        dest.writeString(downloadurl);
    }

    public void readFromParcel(Parcel source) {
        // A null that was written comes back as null, not as the empty default.
        filename = source.readString();
        status = source.readString();
        viewid = source.readString();
        amount = source.readString();
        balance = source.readString();
        downloadurl = source.readString();
    }

    public static final Creator<PayAndAccessDataParser> CREATOR = new Creator<PayAndAccessDataParser>() {
        @Override
        public PayAndAccessDataParser createFromParcel(Parcel parcel) {
            return new PayAndAccessDataParser(parcel);
        }

        @Override
        public PayAndAccessDataParser[] newArray(int i) {
            // Returns an array of nulls with length i, as the Creator contract requires.
            return new PayAndAccessDataParser[i];
        }
    };
}
