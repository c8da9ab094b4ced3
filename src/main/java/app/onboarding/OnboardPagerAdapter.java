/*
 * Supplies the fixed set of onboarding pages to the fragment's ViewPager. The constructor builds
 * four OnboardPage entries, each with a poster image, title and description strings and a raw
 * video resource. instantiateItem inflates a page and fills its text and fonts. It then either
 * loads the video into the page's ScalableVideoView or shows two stacked images for a page without
 * video. Created views are stored on their OnboardPage so the fragment can fetch them with
 * getItemView and start playback or the fade.
 */
package app.onboarding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.lanmero.R;
import com.lanmero.scalablevideo.ScalableType;
import com.lanmero.scalablevideo.ScalableVideoView;
import com.lanmero.util.FontUtils;
import com.lanmero.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class OnboardPagerAdapter extends PagerAdapter {
  private Context context = null;
  private ArrayList<OnboardPage> items = null;
  private LayoutInflater inflater = null;

  public OnboardPagerAdapter(Context context) {
    this.context = context;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    items = new ArrayList<OnboardPage>();

    // Each page passes -1 as overlayRes and gets rawResId set after construction, so all four take
    // the video branch of instantiateItem.
    OnboardPage showcase = new OnboardPage(R.drawable.onboard_showcase, -1,
        R.string.string_product_showcase, R.string
        .desc_product_showcase, "http://vendor.example/cutout", "-_gA6zHSisk");
    showcase.rawResId = R.raw.onboard_product_showcase;
    items.add(showcase);

    OnboardPage removeObject = new OnboardPage(R.drawable.onboard_remove_object, -1,
        R.string.string_remove_object,
        R.string.easily_remove_unwanted_object, "http://vendor.example/removeobject", "-_gA6zHSisk");
    removeObject.rawResId = R.raw.onboard_remove_object;
    items.add(removeObject);

    OnboardPage batchedit = new OnboardPage(R.drawable.onb_batch_edit_thumb, -1, R.string.string_batch_edit,
        R.string.edit_dozen_of_images, "", "-_gA6zHSisk");
    batchedit.rawResId = R.raw.onboarding_batchedit;
    items.add(batchedit);

    OnboardPage onboarding = new OnboardPage(R.drawable.all_in_one_photoeditor, -1,
        R.string.all_in_one_photo_editor,
        R.string.transform_your_photos_into_captivating_masterpieces, "", "-_gA6zHSisk");
    onboarding.rawResId = R.raw.all_in_one_photoeditorvideo;
    items.add(onboarding);
  }

  @Override
  public int getCount() {
    if (items != null) {
      return items.size();
    }
    return 0;
  }

  /**
   * The video is only loaded here, not started; the fragment's showPage prepares and plays it when
   * the page is selected.
   */
  @Override public Object instantiateItem(ViewGroup container, int position) {
    View view = inflater.inflate(R.layout.carousel_view_item, container, false);
    ImageView image = (ImageView) view.findViewById(R.id.imgMain);
    ImageView image1 = (ImageView) view.findViewById(R.id.imgMain1);
    TextView title = (TextView) view.findViewById(R.id.txtTitle);
    TextView desc = (TextView) view.findViewById(R.id.txtDesc);

    title.setText(context.getResources().getString(items.get(position).titleRes));
    desc.setText(context.getResources().getString(items.get(position).descRes));
    FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_BOLD, title);
    FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, desc);

    ScalableVideoView videoView = (ScalableVideoView) view.findViewById(R.id.bgVideoView);
    OnboardPage item = items.get(position);

    try {
      // -1 is the no-video marker from OnboardPage, and any other value is used as a raw resource
      // id.
      if (item.rawResId != -1) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        // The height is set to the screen width in pixels, e.g. 1080 on a 1080 px wide screen, so
        // the video box is as tall as the screen is wide.
        params.height = Utils.getScreenWidth(context);
        videoView.setRawData(item.rawResId);
        videoView.setLayoutParams(params);
        videoView.setScalableType(ScalableType.CENTER_CROP);
        image.setImageResource(items.get(position).imageRes);
        // The second image layer is shown only on pages without video.
        image1.setVisibility(View.GONE);
      } else {
        image.setImageResource(items.get(position).imageRes);
        image1.setImageResource(items.get(position).overlayRes);
        image1.setVisibility(View.VISIBLE);
      }
    } catch (IOException e) {
      // A failure to load the raw data is printed, and the page is still added without a video
      // source.
      e.printStackTrace();
    }
    container.addView(view);
    // Replaced whenever the pager recreates the page, keeping getItemView pointing at the live
    // view.
    items.get(position).view = view;
    return view;
  }

  @Override public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override public int getItemPosition(Object object) {
    // Makes the pager rebuild every page on notifyDataSetChanged.
    return POSITION_NONE;
  }

  @Override public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  public OnboardPage getItem(int position) {
    return items.get(position);
  }

  public View getItemView(int position) {
    return items.get(position).view;
  }

  /**
   * Fields are package-private, so the fragment reads titleRes, videoId and rawResId directly.
   */
  public static class OnboardPage {
    int imageRes, overlayRes, titleRes, descRes;
    /**
     * -1 means the page has no video and uses the two-image cross-fade instead.
     */
    int rawResId = -1;
    String actionUrl, videoId;
    View view;

    public OnboardPage(int imageRes, int overlayRes, int titleRes, int descRes, String
      actionUrl, String videoId) {
      this.imageRes = imageRes;
      this.overlayRes = overlayRes;
      this.titleRes = titleRes;
      this.descRes = descRes;
      this.actionUrl = actionUrl;
      this.videoId = videoId;
    }
  }
}
