package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;

/**
 * Fetches a media file (an in-app message's video) into Glide's disk cache on a background thread
 * and hands an open stream of it to the callback on the main thread.
 */
public class MediaFileLoader {

    public interface MediaLoadCallback {
        void onLoaded(FileInputStream resource);

        void onError();
    }

    private final Context context;
    private final MediaLoadCallback callback;

    public MediaFileLoader(Context context, MediaLoadCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /**
     * The source is a url or a local path. A second call with the same source reads the cached file.
     */
    public void execute(final String source) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileInputStream stream = null;
                try {
                    File file = Glide.with(context).downloadOnly().load(source).submit().get();
                    stream = new FileInputStream(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final FileInputStream result = stream;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onLoaded(result);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }
        }).start();
    }
}
