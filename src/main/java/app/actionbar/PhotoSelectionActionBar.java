/*
 * Builds a full-width action bar for picking a photo, with camera, settings and cancel buttons all
 * sent to the caller's listener. The showSettings flag picks one of two modes: a settings button
 * with the app name as title, or a cancel button with an import title.
 */
package app.actionbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmero.R;
import com.lanmero.util.FontUtils;

/**
 * @details This class provides the action bar for photo selection
 */
public class PhotoSelectionActionBar extends LinearLayout {

  public PhotoSelectionActionBar(Context context, OnClickListener listener, boolean showSettings) {
    super(context);
    init(context, listener, showSettings);
  }

  private void init(Context context, OnClickListener listener, boolean showSettings) {
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
    this.setLayoutParams(params);

    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.actionbar_photo_selection, this);

    TextView title = findViewById(R.id.actionBarTitle);
    // Only one of cancel and settings is visible, and the hidden one uses GONE so it takes no
    // space.
    if (showSettings) {
      findViewById(R.id.btnCancel).setVisibility(View.GONE);
      findViewById(R.id.action_settings).setVisibility(VISIBLE);
      title.setText(R.string.app_name);
    } else {
      findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
      findViewById(R.id.action_settings).setVisibility(GONE);
      title.setText(R.string.string_import);
    }
    // Listeners are attached to all three buttons regardless of visibility, so a hidden button
    // keeps its listener if it is shown later.
    findViewById(R.id.action_camera).setOnClickListener(listener);
    findViewById(R.id.action_settings).setOnClickListener(listener);
    findViewById(R.id.btnCancel).setOnClickListener(listener);

    FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, title);
  }
}
