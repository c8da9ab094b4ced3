/*
 * Reads images and videos from the MediaStore external collection and groups them into albums
 * keyed by bucket id, in three views: images only, videos only, and both together. load drives
 * everything: it clears all state, queries and groups each requested media type, then buildAlbums
 * merges the groups and puts a synthetic "All" bucket first in each view. The singleton keeps the
 * results, and getBuckets and getMediaInBucket return the live lists and maps, so a later load
 * empties and refills what callers already hold. In these methods the type codes 0, 1 and 2 mean
 * all, images and videos.
 */
package com.lanmero.album;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.lanmero.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class AlbumManager {

    private static AlbumManager instance = null;
    /**
     * Columns for the two queries. The loaders find each column by name, so the order here does
     * not matter. Image rows carry DATE_ADDED and video rows carry DATE_MODIFIED.
     */
    private static final String imageProjection[] = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
    };

    private static final String videoProjection[] = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
    };

    /**
     * Label for the "All" bucket, read from resources on each load and reused by createAllBucket.
     */
    private String mRecentPhotoLabel;
    private List<MediaItem> mAllMedia = new ArrayList<>();
    private List<MediaItem> mImages = new ArrayList<>();
    private List<MediaItem> mVideos = new ArrayList<>();
    private List<AlbumBucketInfo> mAllBucketInfo = new ArrayList<>();
    private List<AlbumBucketInfo> mImageBucketInfo = new ArrayList<>();
    private List<AlbumBucketInfo> mVideoBucketInfo = new ArrayList<>();
    private Map<String, List<MediaItem>> mAllMediaInBucket = new Hashtable<>();
    private Map<String, List<MediaItem>> mImageInBucket = new Hashtable<>();
    private Map<String, List<MediaItem>> mVideoInBucket = new Hashtable<>();
    /**
     * One display name per bucket id, shared by images and videos and seeded with the "All" label.
     * For an id found in both types, the video pass overwrites the name that the image pass wrote.
     */
    private Map<String, String> mBucketNames = new Hashtable<>();
    private Map<Long, MediaItem> mMediaIdMap = new Hashtable<>();
    /**
     * Appends each item to the list for its bucket id. The first time an id appears in the given
     * map, this creates the list and records the bucket's name. Items keep their input order, so
     * lists stay newest first. Null items and null bucket ids are skipped, which also keeps the
     * Hashtable puts from throwing on a null key.
     */
    private void groupByBucket(List<MediaItem> mediaItems, Map<String, List<MediaItem>> mediaBucketMap, Map<String, String> bucketNames) {
        for (MediaItem item : mediaItems) {
            if (item==null){
                continue;
            }
            String key = item.bucketId;
            if (key == null) {
                continue;
            }
            List<MediaItem> itemList;
            if (mediaBucketMap.containsKey(item.bucketId)) {
                itemList = mediaBucketMap.get(item.bucketId);
            } else {
                itemList = new ArrayList<>();
                mediaBucketMap.put(item.bucketId, itemList);
                bucketNames.put(item.bucketId, item.bucketName);
            }
            itemList.add(item);
        }
    }

    /**
     * Must run after clearAll because it appends to mImageBucketInfo. It replaces mImages with
     * fresh query results, groups them, then adds one bucket info per group, sorted by name.
     */
    private void loadImageBuckets(final Context context, String selection, String[] selectionArgs) {
        mImages = queryImages(context, selection, selectionArgs);
        groupByBucket(mImages, mImageInBucket, mBucketNames);
        // Hashtable key order is arbitrary, which is why the list is sorted next.
        for (String key : mImageInBucket.keySet()) {
            mImageBucketInfo.add(new AlbumBucketInfo(key, mBucketNames.get(key)));
        }
        Collections.sort(mImageBucketInfo, new AlbumBucketInfo.AlbumBucketNameComparator());
    }

    /**
     * Video counterpart of loadImageBuckets, filling mVideos, mVideoInBucket and mVideoBucketInfo.
     */
    private void loadVideoBuckets(final Context context, String selection, String[] selectionArgs) {
        mVideos = queryVideos(context, selection, selectionArgs);
        groupByBucket(mVideos, mVideoInBucket, mBucketNames);
        for (String key : mVideoInBucket.keySet()) {
            mVideoBucketInfo.add(new AlbumBucketInfo(key, mBucketNames.get(key)));
        }
        Collections.sort(mVideoBucketInfo, new AlbumBucketInfo.AlbumBucketNameComparator());
    }

    /**
     * Runs the query newest first and turns each row with a non-empty file path into an image item
     * with mediaType 0. A null cursor or no rows gives an empty list, and the cursor is closed
     * once reading ends.
     */
    public static ArrayList<MediaItem> queryImages(final Context context, String selection, String[] selectionArgs) {
        ArrayList<MediaItem> images = new ArrayList<>();
        Cursor cur = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                imageProjection, selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cur != null) {
            if (cur.moveToFirst()) {
                // Column indices are looked up once per query instead of once per row.
                int idColum = cur.getColumnIndex(MediaStore.Images.Media._ID);
                int pathColum = cur.getColumnIndex(MediaStore.Images.Media.DATA);
                int addedTimeColum = cur.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                int nameColum = cur.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                int bucketIdColum = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int bucketNameColum = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                do {
                    MediaItem item = new MediaItem();
                    item.mediaId = cur.getLong(idColum);
                    item.filePath = cur.getString(pathColum);
                    if (TextUtils.isEmpty(item.filePath)) {
                        // Inside a do-while, continue still evaluates moveToNext, so a skipped row
                        // does not stall the loop.
                        continue;
                    }
                    item.dateAdded = cur.getLong(addedTimeColum);
                    item.displayName = cur.getString(nameColum);
                    item.bucketName = cur.getString(bucketNameColum);
                    // A null name would break the name sort and the Hashtable put in
                    // groupByBucket.
                    if (item.bucketName == null) {
                        item.bucketName = "unknown";
                    }
                    item.bucketId = cur.getString(bucketIdColum);
                    item.mediaType = 0;
                    images.add(item);
                } while (cur.moveToNext());
            }
            cur.close();
        }
        return images;
    }

    /**
     * Video counterpart of queryImages. Rows are ordered by modification time, and that time is
     * stored in dateAdded, with duration 0 and mediaType 1.
     */
    public static ArrayList<MediaItem> queryVideos(final Context context, String selection, String[] selectionArgs) {
        ArrayList<MediaItem> videos = new ArrayList<>();
        Cursor cur = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                videoProjection, selection, selectionArgs, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        if (cur != null) {
            if (cur.moveToFirst()) {
                int idColum = cur.getColumnIndex(MediaStore.Video.Media._ID);
                int pathColum = cur.getColumnIndex(MediaStore.Video.Media.DATA);
                int addedTimeColum = cur.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
                int nameColum = cur.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                int bucketNameColum = cur.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int bucketIdColum = cur.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                do {
                    MediaItem item = new MediaItem();
                    item.filePath = cur.getString(pathColum);
                    if (TextUtils.isEmpty(item.filePath)) {
                        continue;
                    }
                    item.mediaId = cur.getLong(idColum);
                    item.dateAdded = cur.getLong(addedTimeColum);
                    item.displayName = cur.getString(nameColum);
                    item.bucketName = cur.getString(bucketNameColum);
                    if (item.bucketName == null) {
                        item.bucketName = "unknown";
                    }
                    item.bucketId = cur.getString(bucketIdColum);
                    item.duration = 0;
                    item.mediaType = 1;
                    videos.add(item);
                } while (cur.moveToNext());
            }
            cur.close();
        }
        return videos;
    }

    /**
     * Builds the mixed view and must run after this load's loaders. It unions the bucket ids of
     * both types, merges each bucket's images and videos and re-sorts them newest first. It then
     * maps an "All" bucket to each type's full list and inserts it at index 0, after the name
     * sorts, so it stays first. Example: images in buckets A and B and videos in B give
     * mAllBucketInfo entries A and B, and B's list interleaves its images and videos by date.
     */
    private void buildAlbums() {
        MediaItem.MediaDateComparator dateComparator = new MediaItem.MediaDateComparator();
        HashSet<String> allNames = new HashSet<>();
        allNames.addAll(mImageInBucket.keySet());
        allNames.addAll(mVideoInBucket.keySet());
        for (String key : allNames) {
            mAllBucketInfo.add(new AlbumBucketInfo(key, mBucketNames.get(key)));
        }
        Collections.sort(mAllBucketInfo, new AlbumBucketInfo.AlbumBucketNameComparator());

        mAllMedia.clear();
        mAllMedia.addAll(mImages);
        mAllMedia.addAll(mVideos);
        // The times come from different columns, so this order compares the images' added time
        // with the videos' modified time.
        Collections.sort(mAllMedia, dateComparator);

        mAllMediaInBucket.clear();
        for (String key : allNames) {
            List<MediaItem> itemList = new ArrayList<>();
            if (mImageInBucket.containsKey(key)) {
                itemList.addAll(mImageInBucket.get(key));
            }
            if (mVideoInBucket.containsKey(key)) {
                itemList.addAll(mVideoInBucket.get(key));
            }
            Collections.sort(itemList, dateComparator);
            mAllMediaInBucket.put(key, itemList);
        }
        // Added after the union loop, so "All" never becomes a normal bucket. It goes into every
        // view even when that type wasn't loaded, and then maps to an empty list.
        mImageInBucket.put("All", mImages);
        mImageBucketInfo.add(0, createAllBucket());
        mVideoInBucket.put("All", mVideos);
        mVideoBucketInfo.add(0, createAllBucket());
        mAllMediaInBucket.put("All", mAllMedia);
        mAllBucketInfo.add(0, createAllBucket());
    }

    /**
     * Created on the first call and reused after that, so every caller shares one album state.
     */
    public static AlbumManager getInstance() {
        if (instance == null) {
            instance = new AlbumManager();
        }
        return instance;
    }

    /**
     * Empties the shared collections in place, so lists already handed to callers become empty
     * too.
     */
    public void clearAll() {
        mImageBucketInfo.clear();
        mVideoBucketInfo.clear();
        mAllBucketInfo.clear();
        mVideos.clear();
        mImages.clear();
        mAllMedia.clear();
        mImageInBucket.clear();
        mVideoInBucket.clear();
        mAllMediaInBucket.clear();
        mBucketNames.clear();
    }

    // type: 0 = images and videos, 1 = images, 2 = videos
    public List<AlbumBucketInfo> getBuckets(int type) {
        // Returns the live list, sorted by name with "All" first. Any other type gets a new empty
        // list.
        switch (type) {
            case 0:
                return mAllBucketInfo;
            case 1:
                return mImageBucketInfo;
            case 2:
                return mVideoBucketInfo;
        }
        return new ArrayList<>();
    }

    /**
     * Looks up the bucket's key in the map for the given type. An unknown key or type gives a new
     * empty list instead of null. The key "All" gives the whole list for that type, newest first.
     */
    public List<MediaItem> getMediaInBucket(AlbumBucketInfo bucketInfo, int mediaType) {
        switch (mediaType) {
            case 0: {
                if (mAllMediaInBucket.containsKey(bucketInfo.bucketKey)) {
                    return mAllMediaInBucket.get(bucketInfo.bucketKey);
                }
            }
            break;

            case 1: {
                if (mImageInBucket.containsKey(bucketInfo.bucketKey)) {
                    return mImageInBucket.get(bucketInfo.bucketKey);
                }
            }
            break;

            case 2: {
                if (mVideoInBucket.containsKey(bucketInfo.bucketKey)) {
                    return mVideoInBucket.get(bucketInfo.bucketKey);
                }
            }
            break;
        }
        return new ArrayList<>();
    }

    // filterType: 1 = exclude GIF images, 2 = only GIF images, otherwise no filter
    public void load(Context context, int requestMediaType, int filterType) {
        // Clears first because the loaders append to the bucket info lists; a second load would
        // otherwise duplicate every bucket.
        clearAll();
        String selection = null;
        String[] selectionArgs = null;

        // The MIME filter is passed only to the image query, so videos always load unfiltered.
        switch (filterType) {
            case 1:
                selectionArgs = new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif")};
                selection = MediaStore.Images.Media.MIME_TYPE + " != ?";
                break;
            case 2:
                selectionArgs = new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif")};
                selection = MediaStore.Images.Media.MIME_TYPE + " = ?";
                break;
        }
        mRecentPhotoLabel  = context.getResources().getString(R.string.string_recent_photos);
        // Names the synthetic "All" key so lookups through mBucketNames find a label for it.
        mBucketNames.put("All", mRecentPhotoLabel);
        // An unrecognized request type loads nothing, yet buildAlbums still adds empty "All"
        // buckets.
        if (requestMediaType == 0) {
            loadImageBuckets(context, selection, selectionArgs);
            loadVideoBuckets(context, null, null);
        } else if (requestMediaType == 1) {
            loadImageBuckets(context, selection, selectionArgs);
        } else if (requestMediaType == 2) {
            loadVideoBuckets(context, null, null);
        }
        buildAlbums();
    }

    /**
     * Each call builds a new object, so buildAlbums inserts three separate "All" entries.
     */
    public AlbumBucketInfo createAllBucket() {
        return new AlbumBucketInfo("All", mRecentPhotoLabel);
    }

    /**
     * Pairs a bucket id with its display name; getMediaInBucket looks albums up by the key alone.
     */
    public static class AlbumBucketInfo implements Serializable {
        private String bucketName;
        private String bucketKey;

        public AlbumBucketInfo(String key, String name) {
            bucketKey = key;
            bucketName = name;
        }

        public String getBucketName() {
            return bucketName;
        }

        public String getBucketKey() {
            return bucketKey;
        }

        /**
         * Uses String.compareTo, so the order is case-sensitive, with uppercase letters before
         * lowercase.
         */
        public static class AlbumBucketNameComparator implements Comparator<AlbumBucketInfo> {
            @Override
            public int compare(AlbumBucketInfo a, AlbumBucketInfo b) {
                return a.bucketName.compareTo(b.bucketName);
            }
        }
    }
}
