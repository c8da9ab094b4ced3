package app.tools;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Glide signature built from a time stamp: a picture loaded with a newer stamp is not taken from
 * the cache of an older load of the same source.
 */
public class ThumbnailKey implements Key {
    private final long timeStamp;

    public ThumbnailKey(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ByteBuffer.allocate(Long.SIZE / Byte.SIZE).putLong(timeStamp).array());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ThumbnailKey && ((ThumbnailKey) o).timeStamp == timeStamp;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(timeStamp).hashCode();
    }
}
