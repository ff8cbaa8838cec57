/*
 * Round-trip tests for the Parcelable parsers. Each object is filled from JSON by Gson, or by
 * setters for FileServiceInfo, then written to a Parcel, rewound and rebuilt through its CREATOR,
 * and chosen fields are compared. createFromParcel has to read fields in the order writeToParcel
 * wrote them, so two fields read in swapped order come back holding each other's values and break
 * these asserts.
 */
package com.galdadex.android;

import android.os.Parcel;

import com.galdadex.android.parser.DropdownDataParser;
import com.galdadex.android.parser.FileServiceInfo;
import com.galdadex.android.parser.PayAndAccessFileDetailParser;
import com.galdadex.android.parser.PayAndAccessParser;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The parsers come back from a Parcel field for field, as the web service filled them. */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    /**
     * Rewinding to position 0 makes createFromParcel read from the start; without it reading would
     * begin after the written data. Flags of 0 ask for no special write mode.
     */
    private static Parcel written(android.os.Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void parsersKeepTheirFieldsInOrder() {
        // The JSON keys match the parser's field names, spellings such as Speackar and Balance
        // included, and every value is a string.
        PayAndAccessFileDetailParser details = new Gson().fromJson(
                "{filename:'a.mp3',uploaddate:'d',tat:'3 days',Speackar:'2',Balance:'7.25',Duration:'10'}", PayAndAccessFileDetailParser.class);
        PayAndAccessFileDetailParser detailsBack = PayAndAccessFileDetailParser.CREATOR.createFromParcel(written(details));
        assertEquals("7.25", detailsBack.getBalance());
        assertEquals("10", detailsBack.getDuration());
        assertEquals("2", detailsBack.getSpeackar());

        PayAndAccessParser list = new Gson().fromJson(
                "{data:[{filename:'a.mp3',status:'s',viewid:'4',amount:'9.00',balance:'1.50',downloadurl:'u'}]}", PayAndAccessParser.class);
        PayAndAccessParser listBack = PayAndAccessParser.CREATOR.createFromParcel(written(list));
        assertEquals("4", listBack.getData().get(0).getViewid());
        assertEquals("9.00", listBack.getData().get(0).getAmount());
        assertEquals("1.50", listBack.getData().get(0).getBalance());
        assertEquals("u", listBack.getData().get(0).getDownloadurl());

        // The two data entries carry different keys: one has Name and value, the other filelist
        // fields. Both kinds must come back from the parcel.
        DropdownDataParser dropdown = new Gson().fromJson("{data:[{Name:'A student',value:'2'},{filelist:'f.mp3',filelistdate:'d'}]}", DropdownDataParser.class);
        DropdownDataParser dropdownBack = DropdownDataParser.CREATOR.createFromParcel(written(dropdown));
        assertEquals("A student", dropdownBack.getData().get(0).getName());
        assertEquals("2", dropdownBack.getData().get(0).getValue());
        assertEquals("d", dropdownBack.getData().get(1).getFilelistdate());

        // The constructor takes a file name and a path, and getFilPath must return that path after
        // the round trip.
        FileServiceInfo info = new FileServiceInfo("f.mp3", "/p");
        info.setMinutes("10");
        info.setAmount("27.50");
        info.setTurnAroundTime("1");
        info.setExtraTimeStampSubServices_rate("0.50");
        FileServiceInfo infoBack = FileServiceInfo.CREATOR.createFromParcel(written(info));
        assertEquals("10", infoBack.getMinutes());
        assertEquals("27.50", infoBack.getAmount());
        assertEquals("1", infoBack.getTurnAroundTime());
        assertEquals("0.50", infoBack.getExtraTimeStampSubServices_rate());
        assertEquals("/p", infoBack.getFilPath());
    }
}
