/*
 * Rebuilds a play-services Feature from a Parcel. It walks the fields up to the end position and
 * collects a string, an int and a long, then passes them to the Feature constructor. newArray
 * supplies typed arrays for the Parcelable framework.
 */
package app.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class FeatureCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.y(parcel);
        String stringValue = null;
        int intValue = 0;
        // These defaults stand when a field is absent: null for field 1, 0 for field 2 and -1 for
        // field 3.
        long longValue = -1;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.r(parcel);
            int fieldId = SafeParcelReader.l(header);
            if (fieldId == 1) {
                stringValue = SafeParcelReader.f(parcel, header);
            } else if (fieldId == 2) {
                intValue = SafeParcelReader.t(parcel, header);
            } else if (fieldId != 3) {
                SafeParcelReader.x(parcel, header);
            } else {
                longValue = SafeParcelReader.u(parcel, header);
            }
        }
        SafeParcelReader.k(parcel, end);
        return new Feature(stringValue, intValue, longValue);
    }

    @Override
    public final Object[] newArray(int i) {
        return new Feature[i];
    }
}
