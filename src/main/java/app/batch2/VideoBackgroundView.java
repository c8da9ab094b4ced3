/*
 * Plays the editor's output video into a SurfaceTexture and keeps the player in step with
 * observable flags on the ImageEditor singleton. The constructor registers three flag callbacks,
 * this view as the editor's surface-texture callback, and a panel-visibility callback;
 * releaseViews removes those four flag callbacks and frees the player. The player is rebuilt
 * through preparePlayer when a new texture arrives, the ready flag turns false, the option value
 * becomes -1 or a source Uri is set. It is stopped and released when the ready flag turns true or
 * the option value becomes 1. Panel visibility drives playback: when visible the player starts,
 * and when hidden it rewinds to the start and pauses. The player, its Surface and the texture are
 * shared fields, and the listeners null-check them before use.
 */
package app.batch2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import androidx.databinding.Observable;

import com.lanmero.fragments.BaseFragment;

import app.callback.SurfaceTextureCallback;
import editor.ImageEditor;

public class VideoBackgroundView extends CutoutView implements SurfaceTextureCallback {

    private MediaPlayer mediaPlayer;
    /**
     * Wraps the texture for the player and is released along with it, since each Surface holds a
     * native buffer queue.
     */
    private Surface playerSurface;
    /**
     * The last texture passed to onSurfaceTextureUpdated; it is null before one arrives and after
     * onDetach, which keeps the flag callbacks from rebuilding the player.
     */
    private SurfaceTexture surfaceTexture;
    private Uri overlayUri;
    /**
     * The four callback fields hold the exact instances that were added, so releaseViews can
     * remove those same instances.
     */
    private Observable.OnPropertyChangedCallback playStateListener;
    private Observable.OnPropertyChangedCallback statusListener;
    private Observable.OnPropertyChangedCallback uriListener;
    private Observable.OnPropertyChangedCallback playbackListener;

    public VideoBackgroundView(Context context, BaseFragment fragment) {
        super(context, fragment);
        // Registration happens in the constructor, so the view observes editor flags from the
        // moment it exists.
        initListeners();
    }

    private void preparePlayer(SurfaceTexture surfaceTexture, boolean play) {
        try {
            // The refresh flag is cleared first, even when there is no output Uri yet and the
            // method returns early.
            ImageEditor.getInstance().getRefreshFlag().setValue(false);
            overlayUri = ImageEditor.getInstance().getOutputUri();
            if (overlayUri == null)
                return;
            // Any previous player and surface are released before new ones are created, so only
            // one player feeds the texture.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (playerSurface != null) {
                playerSurface.release();
                playerSurface = null;
            }
            mediaPlayer = new MediaPlayer();
            // Each frame the decoder delivers to the texture bumps the editor's change counter.
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    ImageEditor.getInstance().bumpChangeCounter();
                }
            });
            playerSurface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(playerSurface);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Passing a null headers map reads the Uri through the context's content resolver.
            mediaPlayer.setDataSource(getContext(), overlayUri, null);
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    ImageEditor.getInstance().showRefresh();
                    // When play is true the panel is shown as well; when it is false the player
                    // stays prepared but does not start here.
                    if (play) {
                        ImageEditor.getInstance().showPanel();
                    }
                    invalidate();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // On completion the player is no longer playing, so onSelectionChanged sets
                    // panel visibility to false.
                    onSelectionChanged();
                }
            });
            // prepareAsync returns at once; the prepared listener above completes the setup later.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Setup errors, such as an unreadable Uri, are only logged, which can leave a newly
            // created player unprepared.
            e.printStackTrace();
        }
    }

    private void registerPlaybackListener() {
        playbackListener = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                boolean isVisible = ImageEditor.getInstance().isPanelVisible();
                try {
                    // The player may be null between release and rebuild, so visibility changes
                    // are ignored then; IllegalStateException from a player in the wrong state is
                    // caught and logged.
                    if (mediaPlayer != null) {
                        if (isVisible) {
                            mediaPlayer.start();
                        } else {
                            mediaPlayer.seekTo(0);
                            mediaPlayer.pause();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ImageEditor.getInstance().getPanelVisible().addOnPropertyChangedCallback(playbackListener);
    }

    @Override
    public void releaseViews() {
        // Removes the callbacks added in initListeners, then frees the player, surface and texture
        // through onDetach.
        super.releaseViews();
        ImageEditor.getInstance().getReadyFlag().removeOnPropertyChangedCallback(playStateListener);
        ImageEditor.getInstance().getOptionValue().removeOnPropertyChangedCallback(statusListener);
        ImageEditor.getInstance().getSourceUri().removeOnPropertyChangedCallback(uriListener);
        ImageEditor.getInstance().getPanelVisible().removeOnPropertyChangedCallback(playbackListener);
        onDetach();
    }

    @Override
    public void onDetach() {
        try {
            if (surfaceTexture != null) {
                // The frame listener is detached first, so the dropped texture stops triggering
                // change-counter bumps.
                surfaceTexture.setOnFrameAvailableListener(null);
                surfaceTexture = null;
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (playerSurface != null) {
                playerSurface.release();
                playerSurface = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses a playing video, as when the editor screen is paused.
     */
    @Override
    public void pausePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onSelectionChanged() {
        // While the player is playing the panel is toggled; otherwise visibility is forced to
        // false, as happens on completion.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            ImageEditor.getInstance().togglePanel();
        } else {
            ImageEditor.getInstance().getPanelVisible().setValue(false);
        }
    }

    public void initListeners() {

        playStateListener = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // A true ready flag stops and releases the player; a false one rebuilds it without
                // autoplay, provided a texture is known.
                if (ImageEditor.getInstance().getReadyFlag().getValue()) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                } else {
                    if (surfaceTexture != null) {
                        preparePlayer(surfaceTexture, false);
                    }
                }
            }
        };

        statusListener = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // Option value 1 tears the player down and -1 rebuilds it without autoplay; null
                // or any other value leaves it unchanged.
                if (ImageEditor.getInstance().getOptionValue().getValue() != null) {
                    if (ImageEditor.getInstance().getOptionValue().getValue() == 1) {
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                            }
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    } else if (ImageEditor.getInstance().getOptionValue().getValue() == -1) {
                        if (surfaceTexture != null) {
                            preparePlayer(surfaceTexture, false);
                        }
                    }
                }
            }
        };

        uriListener = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable source, int propertyId) {
                // A non-null source Uri hides a visible panel and then rebuilds the player with
                // autoplay, posted through mainHandler so the rebuild runs after this callback
                // returns.
                if (ImageEditor.getInstance().getSourceUri().getValue() != null) {
                    overlayUri = ImageEditor.getInstance().getOutputUri();
                    if (surfaceTexture != null) {
                        if (ImageEditor.getInstance().isPanelVisible()) {
                            ImageEditor.getInstance().hidePanel();
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                preparePlayer(surfaceTexture, true);
                            }
                        });
                    }
                }
            }
        };

        // releaseViews removes these three callbacks and the visibility callback, but not the
        // editor's surface-texture registration.
        ImageEditor.getInstance().getReadyFlag().addOnPropertyChangedCallback(playStateListener);
        ImageEditor.getInstance().getOptionValue().addOnPropertyChangedCallback(statusListener);
        ImageEditor.getInstance().getSourceUri().addOnPropertyChangedCallback(uriListener);
        registerAsListener();
        registerPlaybackListener();
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Each new texture is stored and immediately gets a new player that starts playing once
        // prepared.
        surfaceTexture = surface;
        preparePlayer(surface, true);
    }

    public void registerAsListener() {
        // Hands this view to the editor as its SurfaceTextureCallback.
        ImageEditor.getInstance().applyCallback(this);
    }
}
