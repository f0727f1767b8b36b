/*
 * Profile of another user, built from a server JSON object or restored from a Parcel, adding a
 * last-seen time and an age calculation to the shared fields. createFromJSON picks the constructor
 * by whether the user number is present, fills mLastSeen, then hands the optional fields to the
 * base copier. The Parcel form writes the base fields first and mLastSeen last, and the Parcel
 * constructor reads them back in that order.
 */
package com.melrabex.chatroulette.structs;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrabex.chatroulette.request.IRequest.JSType;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Contains the profile for other hi.no user
 */
public class OthersProfile extends AbsProfile implements Parcelable {

    public static final Creator<OthersProfile> CREATOR = new Creator<OthersProfile>() {

        public synchronized OthersProfile createFromParcel(final Parcel in) {
            return new OthersProfile(in);
        }

        public synchronized OthersProfile[] newArray(final int size) {
            return new OthersProfile[size];
        }
    };

    private static final String TAG = "OthersProfile";

    private long mLastSeen;

    private OthersProfile(final JSONObject obj) throws Exception {
        super(obj);
    }

    private OthersProfile() throws Exception {
    }

    /**
     * The last seen time of this user.
     *
     * @return The last seen time
     */
    public long getLastSeen() {
        return mLastSeen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read in writeToParcel order: base fields through readParcel, then mLastSeen.
     */
    private OthersProfile(final Parcel in) {
        super(in);
        readParcel(in);
        mLastSeen = in.readLong();
    }

    @Override
    public synchronized void writeToParcel(final Parcel out, final int flags) {
        writeParcel(out);
        out.writeLong(mLastSeen);
    }

    public static OthersProfile createFromJSON(final JSONObject obj) throws Exception {
        OthersProfile ret;
        if (obj.has(JSType.HI_NO)) {
            // Writes "Unknown" into the caller's object so the base constructor's getString on the
            // name does not throw.
            if (!obj.has(JSType.DISPLAY_NAME)) {
                obj.put(JSType.DISPLAY_NAME, "Unknown");
            }
            ret = new OthersProfile(obj);
        } else {
            // Without a number, the profile keeps the empty-string defaults and only optional keys
            // fill it.
            ret = new OthersProfile();
        }
        if (obj.has(JSType.LAST_SEEN)) {
            ret.mLastSeen = obj.getLong(JSType.LAST_SEEN);
        }
        createFromJSON(ret, obj);

        return ret;
    }

    public String getAge() {
        String data = "";
        try {
            // An unset (-1) or zero birthday gives an empty string; any exception is swallowed and
            // also yields an empty string.
            data = mBirthday > 0 ? String.valueOf(getAge(mBirthday)) : "";
        } catch (Exception e) {
        }

        return data;
    }

    /**
     * Subtracts the birth year from the current year, then takes one off if this year's birthday
     * has not come yet. For example, with a year difference of 30, the same month, today's day 10
     * and a birth day of 20, the result is 29. Both dates use the default time zone.
     */
    public static int getAge(final long birthday) throws Exception {
        final Calendar cal = Calendar.getInstance();

        final int yearNow = cal.get(Calendar.YEAR);
        final int monthNow = cal.get(Calendar.MONTH);
        final int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTimeInMillis(birthday);

        final int yearBirth = cal.get(Calendar.YEAR);
        final int monthBirth = cal.get(Calendar.MONTH);
        final int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;

        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }

        return age;
    }

}
