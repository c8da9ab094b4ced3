/*
 * Builds a full-width action bar from a layout, with back, album, export and edit-selection
 * buttons, and sets the title from the heading text. The buttons are wired to a click listener
 * that the caller passes in. The album button's icon follows the purchase state. The album and
 * edit-selection buttons can be shown or hidden later. The bar's own onClick sends back presses to
 * the activity and handles settings screens separately, but init registers the caller's listener
 * on the buttons, not the bar.
 */
package app.actionbar;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmero.R;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.activities.SettingsBaseActivity;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.util.FontUtils;

public class GenericActionBar extends LinearLayout implements View.OnClickListener {

  private TextView editSelectionView;
  private TextView titleView;
  private LanmeroBaseActivity activity;

  public GenericActionBar(LanmeroBaseActivity context, String headingText, OnClickListener listener) {
    super(context);
    init(context, headingText, listener);
  }

  private void init(LanmeroBaseActivity context, String headingText, OnClickListener listener) {
    this.activity = context;
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
    this.setLayoutParams(params);

    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.actionbar_generic, this);

    findViewById(R.id.btnBack).setOnClickListener(listener);
    findViewById(R.id.btnAlbum).setOnClickListener(listener);
    findViewById(R.id.action_export).setOnClickListener(listener);
    editSelectionView = (TextView)findViewById(R.id.editSelection);
    editSelectionView.setOnClickListener(listener);
    titleView = (TextView) findViewById(R.id.tvTitle);

    // An empty or null heading keeps whatever title the layout defines.
    if (!TextUtils.isEmpty(headingText)) {
      titleView.setText(headingText);
    }
    // The icon reflects the purchase state only as of this call; call updateAlbumIcon again to
    // pick up a later change.
    updateAlbumIcon();
    FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, titleView);
  }
  /**
   * Sets the album icon as a left compound drawable when PurchaseManager allows it, and the crown
   * icon otherwise. It does nothing if the layout has no album button.
   */
  public void updateAlbumIcon() {
    if (findViewById(R.id.btnAlbum) != null) {
      if (PurchaseManager.getInstance().isAllowed()) {
        ((TextView) findViewById(R.id.btnAlbum)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_photo_album_black, 0, 0, 0);
      } else {
        ((TextView) findViewById(R.id.btnAlbum)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_crown_pro_blue, 0, 0, 0);
      }
    }
  }

  /**
   * GONE removes the button from the layout, so neighbouring views shift into its space.
   */
  public void setAlbumButtonVisible(boolean visible) {
    if (findViewById(R.id.btnAlbum) != null) {
      findViewById(R.id.btnAlbum).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }


  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnBack: {
        // Settings screens go back through their own goBack(true); other activities get the normal
        // back handling.
        if (activity instanceof SettingsBaseActivity) {
          ((SettingsBaseActivity) activity).goBack(true);
        } else {
          activity.onBackPressed();
        }
        break;
      }
      case R.id.editSelection: {
        Toast.makeText(activity, "hi", Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Same effect as setAlbumButtonVisible.
   */
  public void setBtnAlbumVisibility(boolean visible) {
    if (findViewById(R.id.btnAlbum) != null) {
      findViewById(R.id.btnAlbum).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Relies on editSelectionView having been found in init, so the layout must contain the
   * editSelection view.
   */
  public void setEditSelectionVisible(boolean visible) {
    editSelectionView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }
}
