/*
 * Works out a trim window for a media file on a new background thread, hands it to
 * processTrimmedMedia, and reports failures through an error callback at most once. When
 * trimNeeded is false, no thread starts and the callback is never called.
 */
package app.media;

import android.media.MediaMetadataRetriever;

import com.lanmero.crop.TrimInfo;

import app.callback.ErrorMessageCallback;

public class MediaTrimmer {

    public static void trimMediaAsync(boolean stabilisedEnabled, boolean trimNeeded, final TrimInfo trimInfo, final String originalMediaPath, final ErrorMessageCallback callback){
        if(trimNeeded){
            new Thread(new Runnable() {
                // Shared by the inner error callback and the catch block; clearing it after the
                // first report means the caller hears at most one error.
                ErrorMessageCallback cb;
                @Override
                public void run() {
                    try {
                        cb = callback;

                        TrimInfo _trimInfo = trimInfo;
                        // When no trim window is given, the file's duration in milliseconds is
                        // read, and the window starts at zero and is capped at five minutes.
                        if(_trimInfo == null){
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            String duration;
                            try {
                                retriever.setDataSource(originalMediaPath);
                                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            } finally {
                                // Releases the retriever even when setDataSource or
                                // extractMetadata throws.
                                retriever.release();
                            }
                            final int DEFAULT_TRIM = 5 * 60 * 1000;
                            // Example: a duration of 420000 ms exceeds 300000 and gives
                            // TrimInfo(0, 300000), while 90000 gives TrimInfo(0, 90000). A null
                            // duration makes parseLong throw, and the catch below reports it.
                            _trimInfo = Long.parseLong(duration) > DEFAULT_TRIM ? new TrimInfo(0, DEFAULT_TRIM) : new TrimInfo(0, (int)Long.parseLong(duration));
                        }

                        processTrimmedMedia(originalMediaPath, _trimInfo.getStartPosition(), _trimInfo.getEndPosition(), new ErrorMessageCallback() {
                            @Override
                            public void onError(String message) {
                                if(cb != null){
                                    cb.onError(message);
                                    cb = null;
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(cb != null){
                            // Appending an empty string turns a null message into the text null,
                            // so onError always receives a non-null string.
                            cb.onError(e.getLocalizedMessage()+"");
                            cb = null;
                        }
                    }
                }
            }).start();
        }
    }

    // Currently a no-op.
    public static void processTrimmedMedia(final String originalPath,
                                           final long startTrimDst,
                                           final long endTrimDst,
                                           final ErrorMessageCallback callback){

    }
}
