/*
 * Plays a video full screen with the YouTube Android Player API. onCreate reads the video string
 * from the "video_url_key" extra and starts initializing the player view. onInitializationSuccess
 * then attaches listeners that do nothing, goes full screen and loads the video unless the player
 * was restored. A user-recoverable failure shows the library's error dialog with request code 1,
 * and onActivityResult retries initialization when that code comes back; other failures show a
 * toast.
 */
package com.lanmero.youtube;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.lanmero.R;
import com.lanmero.application.LanmeroApplication;

public class YoutubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    private String videoUrl;
    private NoOpStateListener stateListener;
    private NoOpPlaybackListener playbackListener;
    private YouTubePlayerView playerView;

    @Override
    public void onInitializationSuccess(final YouTubePlayer.Provider provider, final YouTubePlayer player, final boolean wasRestored) {
        player.setPlayerStateChangeListener(stateListener);
        player.setPlaybackEventListener(playbackListener);
        player.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI);
        player.setFullscreen(true);
        // An empty extra loads nothing, and a restored player keeps its current video instead of
        // reloading.
        if (!TextUtils.isEmpty(videoUrl) && !wasRestored) {
            player.loadVideo(videoUrl);
        }
    }

    @Override
    public void onInitializationFailure(final YouTubePlayer.Provider provider, final YouTubeInitializationResult result) {
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, 1).show();
        } else {
            String errorMessage = getString(R.string.player_error) + result.toString();
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("video_url_key");

        playerView = findViewById(R.id.youtube_view);
        playerView.initialize("YOUR_YOUTUBE_API_KEY", this);

        stateListener = new NoOpStateListener();
        playbackListener = new NoOpPlaybackListener();
    }

    @Override
    protected void onResume() {
        // Records this activity's local class name with the application before the base resume
        // runs.
        LanmeroApplication.getInstance().setPreviousTag(getLocalClassName());
        super.onResume();
    }

    /**
     * Exposed as a Provider so onActivityResult can run initialize again on the same view.
     */
    protected YouTubePlayer.Provider getPlayerView() {
        return playerView;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 1 matches the error dialog above; other results are ignored.
        if (requestCode == 1) {
            getPlayerView().initialize("YOUR_YOUTUBE_API_KEY", this);
        }
    }

    /**
     * Implements every state callback with an empty body, so player state events are ignored.
     */
    private final class NoOpStateListener implements YouTubePlayer.PlayerStateChangeListener {
        @Override
        public void onLoading() {
        }

        @Override
        public void onLoaded(final String s) {
        }

        @Override
        public void onAdStarted() {
        }

        @Override
        public void onVideoStarted() {
        }

        @Override
        public void onVideoEnded() {
        }

        @Override
        public void onError(final YouTubePlayer.ErrorReason errorReason) {
        }
    }

    /**
     * Playback events are ignored the same way.
     */
    private final class NoOpPlaybackListener implements YouTubePlayer.PlaybackEventListener {
        @Override
        public void onBuffering(boolean b) {
        }

        @Override
        public void onPlaying() {
        }

        @Override
        public void onPaused() {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onSeekTo(final int i) {
        }
    }

}
