/*
 * Plays a video onto this view's surface texture and, whenever the player reports a video size or
 * the scalable type changes, sets the view transform to the matrix ScaleMatrixCalculator builds
 * from the view size and the video size. The player and the surface texture can appear in either
 * order: initializeMediaPlayer attaches a texture that already exists, and
 * onSurfaceTextureAvailable attaches one that arrives later. Calls go data source, then prepare or
 * prepareAsync, then start, pause, resume and stop; detaching from the window stops and releases
 * the player.
 */
package com.lanmero.scalablevideo;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.FileDescriptor;
import java.io.IOException;

import app.scaling.Dimensions;
import app.scaling.ScaleMatrixCalculator;

/**
 * A TextureView that plays a video with a MediaPlayer and scales the frame by its ScalableType
 * (NONE until set). The player is made on the first data source and freed by release().
 */
public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnVideoSizeChangedListener {

    protected MediaPlayer mediaPlayer;
    protected ScalableType scalableType = ScalableType.NONE;
    private boolean paused;

    public ScalableVideoView(Context context) {
        this(context, null);
    }

    public ScalableVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScalableVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registers itself so the surface callbacks below can hand the texture to a player made
        // before it.
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (mediaPlayer != null) {
            // Covers a player created before the view had a texture; a new Surface wraps the
            // texture for the player.
            mediaPlayer.setSurface(new Surface(surfaceTexture));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            // Stops only while playing; release() below resets and frees the player either way.
            stop();
        }
        release();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        scaleVideoSize(width, height);
    }

    private void scaleVideoSize(int videoWidth, int videoHeight) {
        // Zero means the size is not known yet, as when setScalableType runs before the player
        // reports a size or with no player, where the getters return 0; the transform then stays
        // as it is.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        Dimensions viewSize = new Dimensions(getWidth(), getHeight());
        Dimensions videoSize = new Dimensions(videoWidth, videoHeight);
        // Uses the view's current size, so the fit is against whatever size the view has when the
        // video size arrives.
        Matrix matrix = new ScaleMatrixCalculator(viewSize, videoSize).getMatrix(scalableType);
        // A null matrix leaves the previous transform in place.
        if (matrix != null) {
            setTransform(matrix);
        }
    }

    /**
     * A new player on first use; later data sources reset the same player.
     */
    private void initializeMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnVideoSizeChangedListener(this);
            SurfaceTexture texture = getSurfaceTexture();
            // With no texture yet, onSurfaceTextureAvailable attaches it later.
            if (texture != null) {
                mediaPlayer.setSurface(new Surface(texture));
            }
        } else {
            mediaPlayer.reset();
        }
    }

    public void setRawData(int id) throws IOException {
        AssetFileDescriptor afd = getResources().openRawResourceFd(id);
        try {
            initializeMediaPlayer();
            // The raw resource sits inside the packaged file, so the offset and length pick out
            // its bytes; MediaPlayer allows closing the descriptor once this call returns, and the
            // finally closes it even when setup throws.
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } finally {
            afd.close();
        }
    }

    public void setDataSource(FileDescriptor fd) throws IOException {
        initializeMediaPlayer();
        mediaPlayer.setDataSource(fd);
    }

    public void setScalableType(ScalableType scalableType) {
        this.scalableType = scalableType;
        // Rescales at once when the video size is known; otherwise the next onVideoSizeChanged
        // applies the new type.
        scaleVideoSize(getVideoWidth(), getVideoHeight());
    }

    public void prepare(MediaPlayer.OnPreparedListener listener) throws IOException {
        // Needs a data source first: before that, and after release(), mediaPlayer is null.
        mediaPlayer.setOnPreparedListener(listener);
        mediaPlayer.prepare();
    }

    public void prepareAsync(MediaPlayer.OnPreparedListener listener) {
        mediaPlayer.setOnPreparedListener(listener);
        mediaPlayer.prepareAsync();
    }

    public int getVideoHeight() {
        return mediaPlayer == null ? 0 : mediaPlayer.getVideoHeight();
    }

    public int getVideoWidth() {
        return mediaPlayer == null ? 0 : mediaPlayer.getVideoWidth();
    }

    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    public void start() {
        // Clearing the flag means a later resume() does nothing until pause() runs again.
        paused = false;
        mediaPlayer.start();
    }

    public void pause() {
        paused = true;
        mediaPlayer.pause();
    }

    /**
     * Carries on after pause(); without an earlier pause() nothing happens.
     */
    public void resume() {
        if (paused && mediaPlayer != null) {
            start();
        }
    }

    public void stop() {
        mediaPlayer.stop();
    }

    public void release() {
        paused = false;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            // Nulled so the size getters return 0 and the next data source builds a new player.
            mediaPlayer = null;
        }
    }
}
