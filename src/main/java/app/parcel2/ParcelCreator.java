package app.parcel2;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.measurement.zzcl;

import app.safeparcel.ParcelReader;

public final class ParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Fields that are absent from the parcel keep these defaults.
        long firstLong = 0;
        long secondLong = 0;
        boolean flag = false;
        String firstString = null;
        String secondString = null;
        String thirdString = null;
        Bundle extras = null;
        String fourthString = null;
        // The loop reads fields until the data position reaches the end position returned here.
        int end = ParcelReader.readHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the field id is kept in the low 16 bits of the header
            switch ((char) header) {
                case 1:
                    firstLong = ParcelReader.readLong(parcel, header);
                    break;
                case 2:
                    secondLong = ParcelReader.readLong(parcel, header);
                    break;
                case 3:
                    flag = ParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    firstString = ParcelReader.readString(parcel, header);
                    break;
                case 5:
                    secondString = ParcelReader.readString(parcel, header);
                    break;
                case 6:
                    thirdString = ParcelReader.readString(parcel, header);
                    break;
                case 7:
                    extras = ParcelReader.readBundle(parcel, header);
                    break;
                case 8:
                    fourthString = ParcelReader.readString(parcel, header);
                    break;
                // Unknown field ids are skipped, so data written with extra fields still parses.
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        // The position is checked against end once all fields are read.
        ParcelReader.ensureAtEnd(parcel, end);
        // The argument order must match field ids 1 through 8.
        return new zzcl(firstLong, secondLong, flag, firstString, secondString, thirdString, extras, fourthString);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzcl[i];
    }
}
