package com.galdadex.android.parser;

/**
 * Answer of the web service calls that return a status. Every field defaults to an empty string,
 * and the JSON field names are the field names.
 */
public class StatusData {

    String result = "", details = "", userid = "", fname = "", resultout = "", deliveryoption = "",
            xcode = "", status = "", redirecturl = "", baserate = "", verbatinrate = "",
            grammerrate = "", notrirate = "", timestamprate = "";

    public String getResult() {
        return result;
    }

    public String getDetails() {
        return details;
    }

    public String getUserid() {
        return userid;
    }

    public String getFname() {
        return fname;
    }

    public String getResultout() {
        return resultout;
    }

    public String getDeliveryoption() {
        return deliveryoption;
    }

    public String getXcode() {
        return xcode;
    }

    public String getStatus() {
        return status;
    }

    public String getRedirecturl() {
        return redirecturl;
    }

    public String getBaserate() {
        return baserate;
    }

    public String getVerbatinrate() {
        return verbatinrate;
    }

    public String getGrammerrate() {
        return grammerrate;
    }

    public String getNotrirate() {
        return notrirate;
    }

    public String getTimestamprate() {
        return timestamprate;
    }
}
