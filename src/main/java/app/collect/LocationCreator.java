/*
 * Rebuilds a zzbe object from a Parcel by reading tagged fields until the end position returned by
 * ParcelReader.readHeader. The low 16 bits of each field header select which constructor argument
 * the field fills, and unknown ids are skipped. Fields absent from the parcel keep their defaults:
 * k starts at -1, the rest at zero or null.
 */
package app.collect;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.location.zzbe;

import app.parcel.ParcelReader;

public final class LocationCreator
		implements Parcelable.Creator {

	public final Object createFromParcel(Parcel paramParcel) {
		int i = ParcelReader.readHeader(paramParcel);
		String str = null;
		long l = 0L;
		short s = 0;
		float f = 0.0F;
		int j = 0;
		int k = -1;
		int m = 0;
		double d2 = 0.0D;
		double d1 = 0.0D;
		while (paramParcel.dataPosition() < i) {
			int n = paramParcel.readInt();
			// The char cast keeps only the header's low 16 bits as the field id; the full header n
			// is still passed on to the reader.
			switch ((char) n) {
				default:
					ParcelReader.skipField(paramParcel, n);
					break;
				case '\001':
					str = ParcelReader.readString(paramParcel, n);
					break;
				case '\002':
					l = ParcelReader.readLong(paramParcel, n);
					break;
				case '\003':
					s = ParcelReader.readShort(paramParcel, n);
					break;
				case '\004':
					d2 = ParcelReader.readDouble(paramParcel, n);
					break;
				case '\005':
					d1 = ParcelReader.readDouble(paramParcel, n);
					break;
				case '\006':
					f = ParcelReader.readFloat(paramParcel, n);
					break;
				case '\007':
					j = ParcelReader.readInt(paramParcel, n);
					break;
				case '\b':
					m = ParcelReader.readInt(paramParcel, n);
					break;
				case '\t':
					k = ParcelReader.readInt(paramParcel, n);
			}
		}
		ParcelReader.ensureAtEnd(paramParcel, i);
		return new zzbe(str, j, s, d2, d1, f, l, m, k);
	}

	public final Object[] newArray(int paramInt) {
		return new zzbe[paramInt];
	}
}
