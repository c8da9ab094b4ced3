// Stand-in for com.google.android.youtube.player.YouTubeBaseActivity (the retired YouTube Android
// Player API), which the registry does not serve.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
