/*
 * Location value holding coordinates, a name, an address and a city. It is Parcelable and also
 * Serializable. Fields are written and read in the same order: longitude, latitude, name, address,
 * city. CREATOR rebuilds instances through the Parcel constructor.
 */
package com.melrabex.chatroulette.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MyLocation implements Parcelable, Serializable {

    public double longitude, latitude;
    public String name;
    public final String address, city;

    public MyLocation(final Parcel in) {
        longitude = in.readDouble();
        latitude = in.readDouble();
        name = in.readString();
        address = in.readString();
        city = in.readString();
    }

    @Override
    public final boolean equals(final Object object) {
        final MyLocation myLocation = (MyLocation) object;

        // Name and city are dereferenced here, while address may be null. Coordinates match within
        // 0.0001 on each axis; for example, latitudes 40.00001 and 40.00009 compare equal.
        if (!name.equals(myLocation.name)) return false;
        else if (address == null ? myLocation.address != null : !address.equals(myLocation.address)) return false;
        else if (!city.equals(myLocation.city)) return false;
        else if (Math.abs(longitude - myLocation.longitude) > 0.0001f ||
                Math.abs(latitude - myLocation.latitude) > 0.0001f) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // An address that is null, empty or the text "null" hashes by name alone. Otherwise the
        // hash covers name, an underscore and address, as in "Cafe_Main St".
        if (address == null || address.length() == 0 || address.equals("null")) {
            return name.hashCode();
        } else {
            final String tmp = name + "_" + address;
            return new String(tmp).hashCode();
        }
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(city);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        // Only coordinates are printed, latitude first, as in "10.5,20.25".
        return latitude + "," + longitude;
    }

    public static final Parcelable.Creator<MyLocation> CREATOR = new Parcelable.Creator() {
        @Override
        public MyLocation createFromParcel(final Parcel in) {
            return new MyLocation(in);
        }

        @Override
        public MyLocation[] newArray(final int size) {
            return new MyLocation[size];
        }
    };

}
