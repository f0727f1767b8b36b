/*
 * Parcelable profile that adds a lastSeen long after the fields handled by ParcelableItem. Writing
 * calls the inherited writeToParcel(dest) and then appends lastSeen. Reading runs the superclass
 * Parcel constructor, then readFromParcel, then reads lastSeen, so that long must stay last on
 * both sides.
 */
package com.melrabex.chatroulette.structs;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.ParcelableItem;

public class OthersProfileMoxi extends ParcelableItem implements Parcelable {

	private long lastSeen;

	/**
	 * Private, so code outside this class builds instances only through CREATOR or the
	 * package-level Parcel constructor.
	 */
	private OthersProfileMoxi() {
	}

	@Override
	public final synchronized void writeToParcel(final Parcel dest, final int flags) {
		writeToParcel(dest);
		dest.writeLong(lastSeen);
	}

	OthersProfileMoxi(final Parcel in) {
		super(in);
		readFromParcel(in);

		lastSeen = in.readLong();
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<OthersProfileMoxi> CREATOR = new Parcelable.Creator<OthersProfileMoxi>() {
		@Override
		public synchronized OthersProfileMoxi createFromParcel(final Parcel in) {
			return new OthersProfileMoxi(in);
		}

		@Override
		public synchronized OthersProfileMoxi[] newArray(final int size) {
			OthersProfileMoxi others[];
			synchronized (this) {
				others = new OthersProfileMoxi[size];
			}
			return others;
		}
	};

}
