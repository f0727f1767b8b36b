/*
 * Rebuilds a log event object from a Parcel written in field-header form. Each field starts with a
 * header whose low 16 bits give its id; ids 1 to 3 are read and any other field is skipped. The
 * reader then checks that it stopped exactly at the end.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.clearcut.zzc;

import safeparcel.ParcelReader;

public final class LogEventCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        long longField3 = 0;
        boolean boolField1 = false;
        long longField2 = 0;
        int end = ParcelReader.validateHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch ((char) header) {
                case 1:
                    boolField1 = ParcelReader.readBoolean(parcel, header);
                    break;
                case 2:
                    longField2 = ParcelReader.readLong(parcel, header);
                    break;
                case 3:
                    longField3 = ParcelReader.readLong(parcel, header);
                    break;
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        // The argument order differs from the field numbers: field 3 is passed before field 2.
        return new zzc(boolField1, longField3, longField2);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzc[size];
    }
}
