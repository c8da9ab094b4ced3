// Stands in for GPUImage for Android (the fork's models.CustomExifInterface): keeps the EXIF
// attributes of a source image so a saved copy can carry them.
package jp.co.cyberagent.android.gpuimage.models;

import android.media.ExifInterface;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomExifInterface {
    private static final String[] TAGS = {
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_DATETIME_DIGITIZED,
            ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_ORIENTATION,
            ExifInterface.TAG_FLASH, ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_EXPOSURE_TIME,
            ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_ISO_SPEED_RATINGS, ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP,
    };

    private final Map<String, String> attributes = new LinkedHashMap<>();

    public CustomExifInterface(ExifInterface source) {
        if (source == null) {
            return;
        }
        for (String tag : TAGS) {
            String value = source.getAttribute(tag);
            if (value != null) {
                attributes.put(tag, value);
            }
        }
    }

    /** The saved pixels are already upright, so the orientation is reset to normal. */
    public void clearOrientation() {
        attributes.put(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
    }

    public void copyTo(ExifInterface target) {
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            target.setAttribute(entry.getKey(), entry.getValue());
        }
    }
}
