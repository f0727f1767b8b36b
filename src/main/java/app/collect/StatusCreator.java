/*
 * Rebuilds a zzaa from a Parcel: field 1 is a Status read with Status.CREATOR, any other field is
 * skipped, and reading stops at the end position from readHeader. If field 1 is absent, the zzaa
 * gets a null Status.
 */
package app.collect;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.location.zzaa;

import app.parcel.ParcelReader;

public final class StatusCreator
		implements Parcelable.Creator {

	public final Object createFromParcel(Parcel paramParcel) {
		int i = ParcelReader.readHeader(paramParcel);
		Object localObject = null;
		while (paramParcel.dataPosition() < i) {
			int j = paramParcel.readInt();
			switch ((char) j) {
				default:
					ParcelReader.skipField(paramParcel, j);
					break;
				case '\001':
					localObject = (Status) ParcelReader.readParcelable(paramParcel, j, Status.CREATOR);
			}
		}
		ParcelReader.ensureAtEnd(paramParcel, i);
		return new zzaa((Status) localObject);
	}

	public final Object[] newArray(int paramInt) {
		return new zzaa[paramInt];
	}
}
