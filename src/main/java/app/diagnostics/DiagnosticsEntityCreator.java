/*
 * Rebuilds a FavaDiagnosticsEntity from a parcel laid out as a header-delimited list of tagged
 * fields. Field 1 gives the version, field 2 the name and field 3 the value. Unknown fields are
 * skipped, and fields that never appear keep 0 or null.
 */
package app.diagnostics;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.server.FavaDiagnosticsEntity;

import app.parcel.ParcelReader;

public final class DiagnosticsEntityCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = ParcelReader.readHeader(parcel);
      int version = 0;
      String name = null;
      int value = 0;

      // Reads fields until the end position returned by readHeader; finishHeader is then given
      // that same position.
      while(parcel.dataPosition() < end) {
         int header = parcel.readInt();
         // the field id sits in the low 16 bits of the header
         char fieldId = (char)header;
         if(fieldId != 1) {
            if(fieldId != 2) {
               if(fieldId != 3) {
                  ParcelReader.skipUnknownField(parcel, header);
               } else {
                  value = ParcelReader.readIntField(parcel, header);
               }
            } else {
               name = ParcelReader.readStringField(parcel, header);
            }
         } else {
            version = ParcelReader.readIntField(parcel, header);
         }
      }

      ParcelReader.finishHeader(parcel, end);
      return new FavaDiagnosticsEntity(version, name, value);
   }

   @Override
   public final Object[] newArray(int size) {
      return new FavaDiagnosticsEntity[size];
   }
}
