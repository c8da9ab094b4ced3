/*
 * Holds the fields of one image or video row, plus a comparator that sorts items newest first by
 * dateAdded.
 */
package com.lanmero.album;

import java.util.Comparator;

public class MediaItem {
    public String filePath;
    public String displayName;
    public long dateAdded = 0L;
    /**
     * Stays -1 until it is filled from the MediaStore _ID column.
     */
    public long mediaId = -1L;
    public long duration;
    public String bucketName;
    public String bucketId;
    // 0 = image, 1 = video
    public int mediaType;
    public int flag = 1;
    public boolean visible = true;

    // Sorts newest first
    public static class MediaDateComparator implements Comparator<MediaItem> {

        /**
         * Example: dates 100 and 200 return 1, so the 200 item comes first; equal dates return 0.
         */
        @Override
        public int compare(MediaItem o1, MediaItem o2) {
            if (o2.dateAdded == o1.dateAdded) {
                return 0;
            }

            if (o2.dateAdded > o1.dateAdded) {
                return 1;
            }
            return -1;
        }
    }
}
