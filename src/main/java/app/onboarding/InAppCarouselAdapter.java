/*
 * Builds the swipeable pages of an in-app popup from notification data held by the hosting
 * InappPopUpActivity. The constructor uses the secondary notification if it has notifications, and
 * otherwise the primary one. It turns the items of that notification's first entry into
 * CarouselItem entries. instantiateItem inflates one page per entry, sizes its card, image and
 * video views to a 3:4 box that fits the screen width and maxHeight, and loads a picture into the
 * image with Glide. Each created page view is kept on its CarouselItem so callers can reach it
 * through getItemView.
 */
package app.onboarding;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.lanmero.R;
import com.lanmero.activities.InappPopUpActivity;
import com.lanmero.models.InAppNotificationData;
import com.lanmero.scalablevideo.ScalableVideoView;
import com.lanmero.util.Utils;

import java.util.ArrayList;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;


public class InAppCarouselAdapter extends PagerAdapter {

  private Context context;
  private LayoutInflater inflater;
  /**
   * Filled once in the constructor. An empty list gives getCount 0 and no pages.
   */
  private ArrayList<CarouselItem> items;
  /**
   * Read only in instantiateItem, so setHasPadding affects only pages created after it is called.
   * Defaults to false.
   */
  private boolean hasPadding;
  /**
   * Upper bound in pixels for a page's height. When the width-derived height exceeds it, the width
   * is shrunk to keep the 3:4 ratio.
   */
  private int maxHeight;
  /**
   * Stays 0 unless a notification is chosen, in which case it holds the view type of that
   * notification's first entry.
   */
  int startPosition = 0;

  public InAppCarouselAdapter(Context context, int maxHeight) {
    this.context = context;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    items = new ArrayList<CarouselItem>();
    this.maxHeight = maxHeight;
    InAppNotificationData notificationData = null;
    // The context is cast to InappPopUpActivity on this first check, so any other context throws
    // ClassCastException here. Secondary data wins whenever it has notifications, and with neither
    // the list stays empty.
    if (((InappPopUpActivity)this.context).getSecondaryNotification() != null && ((InappPopUpActivity)this.context).getSecondaryNotification().hasNotifications()){
      startPosition = ((InappPopUpActivity)this.context).getSecondaryNotification().getBody().getNotifications().get(0).getViewType();
      notificationData = ((InappPopUpActivity)this.context).getSecondaryNotification();
    } else if (((InappPopUpActivity)this.context).getPrimaryNotification() != null && ((InappPopUpActivity)this.context).getPrimaryNotification().hasNotifications()){
      startPosition = ((InappPopUpActivity)this.context).getPrimaryNotification().getBody().getNotifications().get(0).getViewType();
      notificationData = ((InappPopUpActivity)this.context).getPrimaryNotification();
    }
    // Only the first notification's items become pages; later notifications in the body are not
    // read.
    if (notificationData != null && notificationData.hasNotifications() && notificationData.getBody().getNotifications().get(0).items.size() > 0) {
      for (InAppNotificationData.NotificationItem item : notificationData.getBody().getNotifications().get(0).items) {
        CarouselItem carouselItem = new CarouselItem(item);
        items.add(carouselItem);
      }
    }
  }

  @Override
  public int getCount() {
    if (items != null) {
      return items.size();
    }
    return 0;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // Inflated without attaching because the view is added to the container explicitly at the end
    // of this method.
    View view = inflater.inflate(R.layout.inapp_carousel_view, container, false);
    view.setForegroundGravity(Gravity.CENTER);
    CarouselItem item = items.get(position);
    AppCompatImageView bgImageView = (AppCompatImageView) view.findViewById(R.id.imgMain);
    ScalableVideoView bgVideoView = (ScalableVideoView) view.findViewById(R.id.bgVideoView);
    bgVideoView.setVisibility(View.GONE);

    try {
      int cardPadding = context.getResources().getDimensionPixelSize(R.dimen.dimen_24dp);
      int horizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.dimen_24dp);
      // Example: if both dimensions resolve to 72 px and hasPadding is false, value is 2 × 72 =
      // 144. On a 1080 px wide screen, width is then 936 and height is 4/3 × 936 = 1248.
      int value = 2 * (cardPadding + ((!hasPadding) ? 0 : horizontalPadding));
      int width = Utils.getScreenWidth(context) - value;
      int height = (int) (4.f / 3 * width);

      // Example: with maxHeight 1000, the 1248 height is capped to 1000 and width becomes 3/4 ×
      // 1000 = 750, keeping 3:4.
      if (height > maxHeight) {
        height = maxHeight;
        width = (int) (height * (3.f / 4));
      }

      // A null imageUrl sends the page to the else branch whatever its mediaType. A null mediaType
      // with a non-null imageUrl also goes to the else branch.
      if (item.imageUrl != null && "video".equals(item.mediaType)) {
        // Both views in this branch end up with the video view's params object, while the video
        // view itself stays GONE from the start of the method.
        ViewGroup.LayoutParams params = bgVideoView.getLayoutParams();
        params.height = height;
        params.width = width;


        // Set image view params
        ViewGroup.LayoutParams imageParams = bgImageView.getLayoutParams();
        imageParams.height = height;
        imageParams.width = width;

        bgImageView.setLayoutParams(params);
        int topPadding = Utils.getScreenHeight(context) - height - Utils.dpToPxValue(40);

        bgVideoView.setLayoutParams(params);

        bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        CardView card = (CardView) view.findViewById(R.id.cardAspect);
        card.getLayoutParams().width = width;
        ((CardView) view.findViewById(R.id.cardAspect)).getLayoutParams().height = height;
        // Loads the item's title value, which the constructor copied from the notification's
        // poster field.
        Glide.with(context)
            .load(items.get(position).title)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(bgImageView);
      } else {
        ViewGroup.LayoutParams params = bgVideoView.getLayoutParams();
        params.height = height;
        params.width = width;


        bgImageView.setLayoutParams(params);

        // Set image view params
        ViewGroup.LayoutParams imageParams = bgImageView.getLayoutParams();
        imageParams.height =  height;
        imageParams.width = width;
        bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bgImageView.setLayoutParams(params);

        CardView card = (CardView) view.findViewById(R.id.cardAspect);
        card.getLayoutParams().width = width;
        ((CardView) view.findViewById(R.id.cardAspect)).getLayoutParams().height = height;
        Glide.with(context)
            .load(items.get(position).imageUrl)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(bgImageView);
        bgImageView.setVisibility(View.VISIBLE);
        bgVideoView.setVisibility(View.GONE);
      }

    } catch (Exception e) {
      // Any failure while sizing or loading is printed and swallowed, so the page is still added,
      // possibly unsized or without an image.
      e.printStackTrace();
    }
    container.addView(view);
    // Overwritten each time the page is recreated, so getItemView returns the latest view, or null
    // before the page is first instantiated.
    items.get(position).view = view;
    return view;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public int getItemPosition(Object object) {
    // Returning POSITION_NONE makes the pager destroy and recreate every page on
    // notifyDataSetChanged instead of keeping existing ones.
    return POSITION_NONE;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // The page's key object is the view itself, as returned by instantiateItem.
    return view == object;
  }

  public CarouselItem getItem(int position) {
    return items.get(position);
  }

  /**
   * Returns the adapter's own list, so a caller's changes alter the pages and show only after
   * notifyDataSetChanged.
   */
  public ArrayList<CarouselItem> getItems() {
    return items;
  }

  public View getItemView(int position) {
    return items.get(position).view;
  }

  public void setHasPadding(boolean hasPadding) {
    this.hasPadding = hasPadding;
  }

  /**
   * Holds one page's strings taken from a notification item, plus the view last created for that
   * page.
   */
  public static class CarouselItem {
    String title, subtitle, caption = null, imageUrl, ctaLabel;
    public String videoId, linkUrl, mediaType, thumbnailUrl;
    View view;

    /**
     * Fields are copied under different names: imageUrl from contentUrl, title from poster,
     * subtitle from title, ctaLabel from text, videoId from queryParam, thumbnailUrl from
     * deeplinkUrl, linkUrl from deeplinkMessage and mediaType from contentType.
     */
    public CarouselItem(InAppNotificationData.NotificationItem notificationItem) {
      imageUrl = notificationItem.contentUrl;
      title = notificationItem.poster;
      subtitle = notificationItem.title;
      ctaLabel = notificationItem.text;
      videoId = notificationItem.queryParam;
      thumbnailUrl = notificationItem.deeplinkUrl;
      linkUrl = notificationItem.deeplinkMessage;
      mediaType = notificationItem.contentType;
    }
    public String getLinkUrl() {
      return linkUrl;
    }

    public String getCtaLabel() {
      return ctaLabel;
    }



    public String getImageUrl() {
      return imageUrl;
    }

    public String getTitle() {
      return title;
    }

    public String getSubtitle() {
      return subtitle;
    }
  }
}
