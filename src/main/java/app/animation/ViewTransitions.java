/*
 * Slides views in and out vertically and animates the height of two action bar views, all through
 * static helpers driven by each view's current state. Slides use a TranslateAnimation whose
 * distance is the view's measured height, or a fallback when the height reads 0. Slide-outs set
 * the view GONE only when the animation ends, and slide-ins set it VISIBLE before starting. The
 * fragment-level helpers check the panel's visibility first, so repeated calls are ignored. They
 * pair a slide with a swap of the two action bars: one grows from 0 to the action bar height while
 * the other shrinks to 0, both over 200 ms.
 */
package app.animation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.lanmero.R;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.fragments.LanmeroFragment;

public class ViewTransitions {

   /**
    * Replaces whatever the container holds with the given view and makes the container VISIBLE
    * before animating, so the animation can be seen; isBottom picks bottom_up, otherwise top_down.
    */
   public static void showView(Context context, View view, ViewGroup frameLayout, boolean isBottom) {
      frameLayout.setVisibility(View.VISIBLE);
      frameLayout.removeAllViews();
      frameLayout.addView(view);
      Animation animation = AnimationUtils.loadAnimation(context, isBottom ? R.anim.bottom_up : R.anim.top_down);
      view.startAnimation(animation);
   }

   /**
    * Same as showView, except that it can attach a listener; a null listener leaves the animation
    * without one.
    */
   public static void showViewWithListener(Context context, View view, ViewGroup frameLayout, boolean isBottom, Animation.AnimationListener listener) {
      frameLayout.setVisibility(View.VISIBLE);
      frameLayout.removeAllViews();
      frameLayout.addView(view);
      Animation animation = AnimationUtils.loadAnimation(context, isBottom ? R.anim.bottom_up : R.anim.top_down);
      if (listener != null) {
         animation.setAnimationListener(listener);
      }
      view.startAnimation(animation);
   }

   /**
    * Returns early when the top view is already GONE, so a second hide call starts no second
    * animation.
    */
   public static void hideTopView(BaseFragment baseFragment) {
      if (baseFragment.getTopView().getVisibility() == View.GONE) {
         return;
      }

      ViewTransitions.slideOutDefault(baseFragment.getTopView());

   }

   /**
    * Hiding the main view brings back the primary action bar and shrinks the secondary one;
    * showMainViewAndExpand does the reverse swap.
    */
   public static void hideMainViewAndCollapse(final BaseFragment baseFragment) {
      if (baseFragment.getMainView().getVisibility() == View.GONE) {
         return;
      }

      ViewTransitions.slideOutDefault(baseFragment.getMainView());
      ViewTransitions.expandActionBar(baseFragment.getActionBarView());
      ViewTransitions.collapseActionBar(baseFragment.getSecondaryActionBarView());
   }

   /**
    * Same bar swap as hideMainViewAndCollapse, applied when the top view slides away.
    */
   public static void hideTopViewAndCollapse(final BaseFragment baseFragment) {
      if (baseFragment.getTopView().getVisibility() == View.GONE) {
         return;
      }

      ViewTransitions.slideOutDefault(baseFragment.getTopView());
      ViewTransitions.expandActionBar(baseFragment.getActionBarView());
      ViewTransitions.collapseActionBar(baseFragment.getSecondaryActionBarView());
   }

   /**
    * Moves the view down by its own height over 200 ms, then sets it GONE in onAnimationEnd; every
    * callback is forwarded to the optional listener.
    */
   public static void slideOut(final View view, final int defaultHeight,
                               final Animation.AnimationListener listener) {
      if (view.getVisibility() == View.GONE) {
         return;
      }

      // getHeight reads 0 before the view has been laid out, so defaultHeight stands in, e.g. 50
      // px when called through slideOutDefault.
      int height = view.getHeight();

      if (height == 0) {
         height = defaultHeight;
      }

      final TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
              height);
      anim.setDuration(200);
      anim.setAnimationListener(new Animation.AnimationListener() {
         @Override
         public void onAnimationRepeat(Animation animation) {
            if (listener != null) {
               listener.onAnimationRepeat(animation);
            }
         }

         @Override
         public void onAnimationEnd(Animation animation) {
            // GONE is applied only after the animation, so the view keeps its place and stays
            // drawn while sliding; the caller's onAnimationEnd runs after this and already sees
            // the view GONE.
            view.setVisibility(View.GONE);
            if (listener != null) {
               listener.onAnimationEnd(animation);
            }
         }

         @Override
         public void onAnimationStart(Animation animation) {
            if (listener != null) {
               listener.onAnimationStart(animation);
            }
         }
      });
      view.startAnimation(anim);
   }

   /**
    * Works like slideOut but takes the duration from the caller; forward decides which distance is
    * used.
    */
   public static void animateSlideOut(final View view, boolean forward, int defaultHeight, final Animation.AnimationListener listener, int duration) {
      if (view.getVisibility() == View.GONE) {
         return;
      }

      int height = view.getHeight();

      if (height == 0) {
         height = defaultHeight;
      }

      Animation animation;
      // Backward slides by the measured height, or by defaultHeight when that is 0; forward always
      // slides by defaultHeight, e.g. 120 px even on a view 300 px tall.
      if (!forward) {
         animation = new TranslateAnimation(0, 0, 0, height);
      } else {
         animation = new TranslateAnimation(0, 0, 0, defaultHeight);
      }

      animation.setDuration(duration);
      animation.setAnimationListener(new Animation.AnimationListener() {
         @Override
         public void onAnimationRepeat(Animation animation) {
            if (listener != null) {
               listener.onAnimationRepeat(animation);
            }
         }

         @Override
         public void onAnimationEnd(Animation animation) {
            view.setVisibility(View.GONE);
            if (listener != null) {
               listener.onAnimationEnd(animation);
            }
         }

         @Override
         public void onAnimationStart(Animation animation) {
            if (listener != null) {
               listener.onAnimationStart(animation);
            }
         }
      });
      view.startAnimation(animation);
   }

   /**
    * Shrinks the view's layout height from actionbar_height to 0 over 200 ms; the view must
    * already have layout params.
    */
   public static void collapseActionBar(final View view) {
      int finalHeight = LanmeroApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.actionbar_height);

      ValueAnimator valueAnimator = ValueAnimator.ofInt(finalHeight, 0);
      valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

         @Override
         public void onAnimationUpdate(ValueAnimator valueAnimator) {
            Integer value = (Integer) valueAnimator.getAnimatedValue();
            // Changing the height field alone does not re-measure the view; passing the params
            // back through setLayoutParams requests a new layout on each frame.
            view.getLayoutParams().height = value.intValue();
            view.setLayoutParams(view.getLayoutParams());
         }
      });
      valueAnimator.setDuration(200);
      valueAnimator.start();
   }

   /**
    * Returns early when the top view is already VISIBLE, so only a hidden panel slides in.
    */
   public static void showTopView(BaseFragment baseFragment) {

      if (baseFragment.getTopView().getVisibility() == View.VISIBLE) {
         return;
      }

      ViewTransitions.slideInDefault(baseFragment.getTopView());
   }

   /**
    * Slides in the editor's slider panel (getSizeView), unless it is already VISIBLE.
    */
   public static void showSizeView(LanmeroFragment fragment) {
      if (fragment.getSizeView().getVisibility() == View.VISIBLE) {
         return;
      }

      ViewTransitions.slideInDefault(fragment.getSizeView());
   }

   /**
    * Slides out the editor's slider panel, unless it is already GONE.
    */
   public static void hideSizeView(LanmeroFragment fragment) {
      if (fragment.getSizeView().getVisibility() == View.GONE) {
         return;
      }

      ViewTransitions.slideOutDefault(fragment.getSizeView());
   }

   /**
    * Slides the main view in, then shrinks the primary bar and grows the secondary one.
    */
   public static void showMainViewAndExpand(BaseFragment baseFragment) {

      if (baseFragment.getMainView().getVisibility() == View.VISIBLE) {
         return;
      }

      ViewTransitions.slideInDefault(baseFragment.getMainView());
      ViewTransitions.collapseActionBar(baseFragment.getActionBarView());
      ViewTransitions.expandActionBar(baseFragment.getSecondaryActionBarView());
   }

   /**
    * Same bar swap as showMainViewAndExpand, applied to the top view.
    */
   public static void showTopViewAndExpand(BaseFragment baseFragment) {
      if (baseFragment.getTopView().getVisibility() == View.VISIBLE) {
         return;
      }

      ViewTransitions.slideInDefault(baseFragment.getTopView());
      ViewTransitions.collapseActionBar(baseFragment.getActionBarView());
      ViewTransitions.expandActionBar(baseFragment.getSecondaryActionBarView());
   }

   /**
    * Makes the view VISIBLE at once, then moves it from height pixels below its place up into its
    * place over 200 ms.
    */
   public static void slideIn(final View view, final int defaultHeight) {

      if (view.getVisibility() == View.VISIBLE) {
         return;
      }

      // Visibility is set before the height is read and before the animation starts, because a
      // GONE view draws nothing while it animates.
      view.setVisibility(View.VISIBLE);

      int height = view.getHeight();

      if (height == 0) {
         height = defaultHeight;
      }

      final TranslateAnimation anim = new TranslateAnimation(0, 0, height, 0);
      anim.setDuration(200);
      anim.setAnimationListener(new Animation.AnimationListener() {
         @Override
         public void onAnimationStart(Animation animation) {
         }

         @Override
         public void onAnimationRepeat(Animation animation) {
         }

         @Override
         public void onAnimationEnd(Animation animation) {
            view.setVisibility(View.VISIBLE);
         }
      });
      view.startAnimation(anim);
   }

   /**
    * Unlike slideIn, this has no visibility check, so a view that is already VISIBLE restarts from
    * below. Forward starts from defaultHeight; backward starts from the measured height, or from
    * defaultHeight when that is 0.
    */
   public static void animateSlideIn(final View view, int defaultHeight, boolean forward, int duration) {
      view.setVisibility(View.VISIBLE);

      int height = view.getHeight();

      if (height == 0) {
         height = defaultHeight;
      }

      Animation animation;
      if (!forward) {
         animation = new TranslateAnimation(0, 0, height, 0);
      } else {
         animation = new TranslateAnimation(0, 0, defaultHeight, 0);
      }

      animation.setDuration(duration);
      animation.setAnimationListener(new Animation.AnimationListener() {
         @Override
         public void onAnimationStart(Animation animation) {
         }

         @Override
         public void onAnimationRepeat(Animation animation) {
         }

         @Override
         public void onAnimationEnd(Animation animation) {
            view.setVisibility(View.VISIBLE);
         }
      });
      view.startAnimation(animation);
   }

   /**
    * Grows the layout height from 0 to actionbar_height over 200 ms, mirroring collapseActionBar.
    */
   public static void expandActionBar(final View view) {
      int finalHeight = LanmeroApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.actionbar_height);

      ValueAnimator valueAnimator = ValueAnimator.ofInt(0, finalHeight);
      valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

         @Override
         public void onAnimationUpdate(ValueAnimator valueAnimator) {
            Integer value = (Integer) valueAnimator.getAnimatedValue();
            view.getLayoutParams().height = value.intValue();
            view.setLayoutParams(view.getLayoutParams());
         }
      });
      valueAnimator.setDuration(200);
      valueAnimator.start();
   }

   /**
    * 50 px is the slide distance, used only when the view's height reads 0.
    */
   public static void slideOutDefault(View view) {
      ViewTransitions.slideOutWithOffset(view, 50);
   }

   public static void slideOutWithOffset(final View view, final int defaultHeight) {
      ViewTransitions.slideOut(view, defaultHeight, null);
   }

   /**
    * Slide-out with no listener and a duration chosen by the caller.
    */
   public static void slideOutWithDuration(final View view, int defaultHeight, boolean forward, int duration) {
      ViewTransitions.animateSlideOut(view, forward, defaultHeight, null, duration);
   }

   /**
    * Slide-out with a listener, at the same 200 ms that slideOut uses.
    */
   public static void slideOutWithListener(final View view, boolean forward, int defaultHeight, final Animation.AnimationListener listener) {
      ViewTransitions.animateSlideOut(view, forward, defaultHeight, listener, 200);
   }


   /**
    * 80 px is the start offset, used only when the view's height reads 0.
    */
   public static void slideInDefault(View view) {
      ViewTransitions.slideIn(view, 80);
   }
}
