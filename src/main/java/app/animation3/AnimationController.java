/*
 * Plays a template's animations on one shared ValueAnimator, which runs over a fixed timeline and
 * on every frame passes the elapsed time to each DrawItem. Each design item holds an
 * AnimationConfig built from the template's animation data, and its start offset is staggered by a
 * sort order and a step delay. loadFromProject reads speed, delay, easing and order into fields
 * and then builds the configs, so those fields must be set before any config is created.
 * applyToItem and buildTemplateAnimation write the current settings back into the template. play
 * recomputes the offsets before starting, and the end and cancel listeners clear the items'
 * animation state.
 */
package app.animation3;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.LinearInterpolator;

import app.anim.AnimationFactory;
import app.math.TemplateEditor;

import com.lanmero.template.draw.DrawItem;
import com.lanmero.template.models.AnimationData;
import com.lanmero.template.models.AnimationListItem;
import com.lanmero.template.models.DesignItem;
import com.lanmero.template.models.TemplateAnimation;
import com.lanmero.template.models.TemplateAnimation.ItemAnimation;
import com.lanmero.template.observables.LightxObservableInt;
import com.lanmero.template.project.TemplateProject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AnimationController {
  /**
   * These values are pushed to progressObservable: RUNNING when the animator starts, IDLE when it
   * ends or is cancelled.
   */
  public static int STATE_IDLE = -1;
  public static int STATE_RUNNING=1;

  private TimeInterpolator interpolator;
  private ValueAnimator animator;
  private TemplateProject project;
  private Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
  /**
   * Built with a handler on the main looper; only the animator listeners below set its value.
   */
  private LightxObservableInt progressObservable = new LightxObservableInt(mainHandler);

  /**
   * Timeline length in ms. setupAnimator reads it once, for both the value range and the duration,
   * so changing it later does not reach the animator already built.
   */
  private long totalDuration = 4000L;
  /**
   * Length of each item's own animation. loadFromProject sets it to 750 / speed, so speed 2.0
   * gives 375 ms and speed 0.5 gives 1500 ms; configs copy it when they are built.
   */
  public long segmentDuration=750L;


  /**
   * Stagger step between consecutive items in sort order, before distributeStartTimes divides it
   * by the template speed.
   */
  public long stepDelay = 100;
  public double speed = 1.0;





  /**
   * Easing id handed to AnimationFactory.createInterpolator. The resulting interpolator goes into
   * every item config; the master animator itself always stays linear.
   */
  private int easingType = 17;
  /**
   * Read from the template order in loadFromProject, written back by buildTemplateAnimation, and
   * passed to sortedItemIds to decide the stagger order.
   */
  private int sortMode = 2;

  private boolean previewing = false;

  /* aggregated item for "apply to all" usage */
  private AnimationListItem globalAnimationItem;

  /* currently used aggregated item instance for preview */
  private AnimationListItem animationItem;

  public AnimationController(TemplateProject project) {
    this.project = project;
    setupAnimator();
  }

  /* ---------------------------------------------------------------------
   * init animator
   * ------------------------------------------------------------------- */
  private void setupAnimator() {
    // The value range, the duration and the linear interpolator all match, so the animated value
    // equals the elapsed ms: 1000 ms into playback the value is 1000.0f, and 1000 is passed to
    // applyProgress.
    animator = ValueAnimator.ofFloat(0, totalDuration);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        // animated position on the timeline (ms)
        long targetTime = ((Float) animation.getAnimatedValue()).longValue();
        // delegate to shared time application logic
        applyProgress(getTotalDuration(), targetTime);
      }
    });

    animator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        progressObservable.setValue(STATE_RUNNING);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // End and cancel do the same work, so stop() and a natural finish both leave every item
        // with its animation state cleared and the editor revision bumped.
        progressObservable.setValue(STATE_IDLE);
        onAnimationFinished();
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        progressObservable.setValue(STATE_IDLE);
        onAnimationFinished();
      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    animator.setDuration(getTotalDuration());
    animator.setInterpolator(new LinearInterpolator());
    // This interpolator serves as the default until loadFromProject replaces it with the
    // template's easing.
    interpolator=AnimationFactory.createInterpolator(easingType);
  }

  /* ---------------------------------------------------------------------
   * config builders
   * ------------------------------------------------------------------- */
  private AnimationConfig createConfigFromItem(AnimationListItem item, DrawItem drawItem) {
    // These -1 values remain when no branch matches the item's kind or no effect is found; they
    // then pass unchanged through mirrorAnimationForPosition.
    int animationType = -1;
    int transitionType = -1;
    AnimationData.AnimationEffect effect = null;
    // Only the first branch that matches is used, so an item that is both text and image takes its
    // effect from the text list. A vector item counts only if it is also an illustration. Only the
    // first effect, get(0), is read, so the list for the matching kind must be non-empty.
    if(drawItem.isTextItem() ){
      effect = item.getText().getAnimationList().get(0);

    }else if(drawItem.isImageItem()){
      effect = item.getImage().getAnimationList().get(0);

    }
    else if(drawItem.isVectorItem() && drawItem.isIllustration()){
      effect = item.getIllustration().getAnimationList().get(0);
    }else if(drawItem.isStickerItem()){
      effect = item.getSticker().getAnimationList().get(0);
    }else if(drawItem.isShape()){
      effect = item.getShape().getAnimationList().get(0);
    }

    if(effect != null) {
      animationType = effect.getAnimationType();
      transitionType = effect.getDirection();
    }


    // The effect's direction still goes through createDefaultConfig, so the position-based
    // mirroring applies to global items too.
    return createDefaultConfig(drawItem, animationType, transitionType);
  }

  /**
   * animationType carries the animation type, direction the direction resolved against the item's
   * position, and transitionType the raw direction. Duration and interpolator are taken at call
   * time, so a later speed or easing change needs the configs rebuilt.
   */
  private AnimationConfig createDefaultConfig(DrawItem drawItem,int animationType, int transitionType) {
    return new AnimationBuilder()
        .withAnimationType(animationType)
        .withDirection(mirrorAnimationForPosition((DesignItem) drawItem.getItem(), transitionType))
        .withTransitionType(transitionType)
        .withDuration(segmentDuration)
        .withInterpolator(interpolator)
        .build();
  }

  /*
   * Resolves the directional types 208..211 into a concrete direction depending on
   * which side of the canvas centre the item lies; 230 when it sits in the middle.
   */
  private int mirrorAnimationForPosition(DesignItem item, int animationType) {
    // The height is derived from the width, the item aspect and the canvas ratio. For example,
    // width 0.4, aspect 2 and widthOverHeight 0.5625 give a height of 0.1125. With x 0.4, centerX
    // is 0.6, which is at least 0.51, so type 208 resolves to 203.
    float centerX = item.getX() + item.getWidth() / 2.0F;
    float height = item.getWidth() / item.getAspect() * project.getCanvasInfo().getWidthOverHeight();
    float centerY = item.getY() + height / 2.0F;
    switch (animationType) {
      case 208: {
        // Between 0.49 and 0.51 exclusive neither threshold holds and 230 is returned: centerX
        // 0.50 falls in this band. Types 210 and 211 use the same test with their results swapped.
        if (centerX >= 0.51f) return 203;
        else if (centerX <= 0.49f) return 202;
        return 230;
      }

      case 209: {
        if (centerY >= 0.51f) return 205;
        else if (centerY <= 0.49f) return 204;
        return 230;
      }

      case 210: {
        if (centerX >= 0.51f) return 206;
        else if (centerX <= 0.49f) return 207;
        return 230;
      }

      case 211: {
        if (centerX >= 0.51f) return 207;
        else if (centerX <= 0.49f) return 206;
        return 230;
      }
    }

    // Types outside 208..211, including -1, pass through unchanged.
    return animationType;
  }

  public AnimationConfig getConfigFor(
      DrawItem drawItem,
      int animationType, int transitionType) {
    // When a global item exists, the animationType and transitionType arguments are ignored and
    // the global item's effect is used instead.
    if (globalAnimationItem != null) {
      return createConfigFromItem(globalAnimationItem, drawItem);
    }

    return createDefaultConfig(drawItem, animationType, transitionType);
  }

  /* ---------------------------------------------------------------------
   * template animation data
   * ------------------------------------------------------------------- */
  public boolean hasAnimatedItems() {
    // With no template animation the result is false; an enabled global type returns true without
    // scanning the per-item list.
    TemplateAnimation templateAnimation = getProject().getTemplate().getAnimation();
    boolean hasAnimation = false;
    if (templateAnimation != null) {
      hasAnimation = AnimationFactory.isAnimationEnabled(templateAnimation.getGlobalAnimationType());
      if (!hasAnimation) {
        for (TemplateAnimation.ItemAnimation itemAnimation : templateAnimation.getItemAnimations()) {
         if (AnimationFactory.isAnimationEnabled(itemAnimation.getAnimationType())) {
           hasAnimation = true;
           break;
         }
        }
      }
    }

    return hasAnimation;
  }

  public void loadFromProject(TemplateProject project) {
    this.project = project;
    if (project.getTemplate().getAnimation() != null) {
      TemplateAnimation templateAnimation = project.getTemplate().getAnimation();
      // Timing fields are loaded before either loop below, because createDefaultConfig copies
      // segmentDuration and interpolator at build time.
      speed = templateAnimation.getSpeed();
      stepDelay = (long) templateAnimation.getDelay();
      segmentDuration = (long) (750.0 / speed);
      easingType = templateAnimation.getEasingType();
      interpolator = AnimationFactory.createInterpolator(easingType);
      sortMode = templateAnimation.getOrder();

      // When this yields null, getConfigFor falls back to the type and direction arguments passed
      // to it.
      globalAnimationItem = AnimationFactory.findGlobalItem(templateAnimation.getGlobalAnimationType());
      List<TemplateAnimation.ItemAnimation> itemAnimations = templateAnimation.getItemAnimations();
      // This first pass gives every design item the global config; the second loop then overwrites
      // entries for items that have their own animation, so the two loops cannot be swapped. While
      // globalAnimationItem is non-null, getConfigFor ignores the per-item arguments, and both
      // passes produce the same kind of config.
      for (DrawItem drawItem : project.getDrawItems()) {
        if (drawItem != null && drawItem.isDesignItem()) {
          drawItem.setAnimationFrame(getConfigFor(drawItem,
              templateAnimation.getGlobalAnimationType(),
              templateAnimation.getGlobalDirection()
          ));
        }
      }

      for (TemplateAnimation.ItemAnimation itemAnimation : itemAnimations) {
        // Items are found by designEntityId; ids with no matching item, and items that are not
        // design items, are skipped.
        DrawItem drawItem = project.findItemByIndex(itemAnimation.getDesignEntityId());
        if (drawItem != null && drawItem.isDesignItem()) {
          drawItem.setAnimationFrame(getConfigFor(drawItem,
              itemAnimation.getAnimationType(), itemAnimation.getDirection()
          ));
        }
      }

      if (isPreviewing()) {
        if (globalAnimationItem != null) {
          // A copy is used, so the preview timing settings stay off the shared global item.
          animationItem = globalAnimationItem.copy();
          animationItem.setDelay(stepDelay);
          animationItem.setEasingType(easingType);
          animationItem.setSpeed(speed);
          animationItem.setOrder(sortMode);
        }
      }
    }
  }
  /* ---------------------------------------------------------------------
   * playback control
   * ------------------------------------------------------------------- */

  public void play() {
    // A running animation is cancelled first, so its listeners clear the items before the offsets
    // are recomputed from the current settings and the animator restarts from 0.
    if (isAnimating()) {
      animator.cancel();
    }
    distributeStartTimes();
    animator.start();
  }

  public void applyToItem(
      DrawItem drawItem, int animationType, int transitionType,
      boolean play
  ) {
    // buildTemplateAnimation also stamps the current speed, delay, easing and order, so these are
    // stored even when drawItem is not a design item.
    TemplateAnimation templateAnimation = buildTemplateAnimation();
    List<TemplateAnimation.ItemAnimation> animations = templateAnimation.getItemAnimations();

    if (drawItem.isDesignItem()) {
      AnimationConfig config = createDefaultConfig(drawItem, animationType, transitionType);
      drawItem.setAnimationFrame(config);
      // The keyframe is created after setAnimationFrame because createKeyframe reads the type and
      // transition back from the draw item.
      ItemAnimation itemAnimation = createKeyframe(drawItem);
      // Matching relies on ItemAnimation.equals. A matching entry is removed and the new one is
      // appended, so an edited item moves to the end of the list.
      if (animations.contains(itemAnimation)) {
        animations.remove(itemAnimation);
      }
      animations.add(itemAnimation);
    }

    templateAnimation.setItemAnimations(animations);
    project.getTemplate().applyAnimation(templateAnimation);
    if (play) {
      play();
    }
  }

  private TemplateAnimation buildTemplateAnimation() {
    TemplateAnimation templateAnimation = project.getTemplate().getAnimation();
    // With no stored animation, a fresh one is created with an empty, mutable item list, so
    // applyToItem can add to it.
    if (templateAnimation == null) {
      templateAnimation = new TemplateAnimation();
      templateAnimation.setItemAnimations(new ArrayList<>());
    }
    templateAnimation.setSpeed(speed);
    templateAnimation.setDelay(stepDelay);
    templateAnimation.setEasingType(easingType);
    templateAnimation.setOrder(sortMode);
    return templateAnimation;
  }


  private List<Integer> sortedItemIds(int sortMethod, List<ItemAnimation> itemAnimations) {
    List<Integer> sortList = new ArrayList<>();
    // The design items are copied so sorting does not reorder the template's own list.
    List<DesignItem> items = new ArrayList<>(project.getTemplate().getImageData().getDesignItems());

    // 2: top to bottom, 3: left to right, anything else: stacking order
    switch (sortMethod) {
      case 2:
        // The sort is by ascending y. Collections.sort is stable, so items with equal keys keep
        // their order from the design-item list.
        Collections.sort(items, new Comparator<DesignItem>() {
          @Override
          public int compare(DesignItem o1, DesignItem o2) {
            if (o1.getY() > o2.getY()) return 1;
            else if (o1.getY() == o2.getY()) return 0;
            return -1;
          }
        });
        break;
      case 3:
        Collections.sort(items, new Comparator<DesignItem>() {
          @Override
          public int compare(DesignItem o1, DesignItem o2) {
            if (o1.getX() > o2.getX()) return 1;
            else if (o1.getX() == o2.getX()) return 0;
            return -1;
          }
        });
        break;
      default:
        Collections.sort(items, new Comparator<DesignItem>() {
          @Override
          public int compare(DesignItem o1, DesignItem o2) {
            // Ascending z-order, so lower-stacked items come first.
            return o1.getZOrder() - o2.getZOrder();
          }
        });
        break;
    }
    for (DesignItem item : items) {
      sortList.add(item.getEntityId());
    }
    // Items with disabled animations are removed, so every later item moves up one stagger step.
    // For example, ids [5, 8, 9] with 8 disabled become [5, 9], and 9 then has index 1.
    for (ItemAnimation itemAnimation : itemAnimations) {
      if (!AnimationFactory.isAnimationEnabled(itemAnimation.getAnimationType())){
        int i = sortList.indexOf(itemAnimation.getDesignEntityId());
        sortList.remove(i);
      }
    }

    return sortList;
  }
  /**
   * Distribute start times for all drawables according to the sort order and step delay.
   */
  public void distributeStartTimes() {

    TemplateAnimation templateAnimation = project.getTemplate().getAnimation();
    if (templateAnimation != null) {
      // stepDelay is written into the template before getDelay is read below, so the offset always
      // uses the controller's current delay.
      templateAnimation.setDelay(stepDelay);
      List<Integer> sortedItem = sortedItemIds(sortMode, templateAnimation.getItemAnimations());
      for (DrawItem drawItem : project.getDrawItems()) {
        if (drawItem.isDesignItem()) {
          // An item whose id is not in the sorted list gets index -1 here, and its offset below is
          // negative.
          int index = sortedItem.indexOf(((DesignItem) drawItem.getItem()).getEntityId());
          // Example: delay 100, index 3 and speed 2 give 100 * 3 / 2 = 150 ms.
          long offsetTime = (long) (templateAnimation.getDelay() * index / templateAnimation.getSpeed());
          // When an editor exists, the offset is capped so that preview time plus offset never
          // passes getPreviewRevision().
          if(TemplateEditor.getInstance() != null && TemplateEditor.getInstance().getPreviewTime() + offsetTime > TemplateEditor.getInstance().getPreviewRevision()){
            offsetTime = TemplateEditor.getInstance().getPreviewRevision() - TemplateEditor.getInstance().getPreviewTime();
          }
          drawItem.setAnimationTime(offsetTime);

        }
      }
      project.getTemplate().applyAnimation(templateAnimation);
    }
  }

  /**
   * Refresh animation data for a drawable.
   */
  public void refreshItem(DrawItem drawItem) {
    TemplateAnimation templateAnimation = project.getTemplate().getAnimation();
    // Only a global type above -1 triggers a refresh, and the new config always comes from the
    // global type and direction, never from the item's own entry.
    if (templateAnimation != null && templateAnimation.getGlobalAnimationType() > -1) {
      if (drawItem.isDesignItem()) {
        AnimationConfig config = getConfigFor(drawItem,
            templateAnimation.getGlobalAnimationType(),
            templateAnimation.getGlobalDirection());
        drawItem.setAnimationFrame(config);
      }
      project.getTemplate().applyAnimation(templateAnimation);
    }
  }

  public boolean isPreviewing() {
    return previewing;
  }

  public boolean isAnimating() {
    return animator.isRunning();
  }

  public void stop() {
    if (isAnimating()) {
      animator.cancel();
    }
  }

  private void onAnimationFinished() {
    // Every draw item is cleared, including non-design items that never received a config.
    for (DrawItem drawItem : project.getDrawItems()) {
      drawItem.clearAnimation();
    }

    if (TemplateEditor.getInstance() != null)
      TemplateEditor.getInstance().bumpRevision();
  }


  private void applyProgress(long totalDuration,long elapsed) {

    for (DrawItem drawItem : project.getDrawItems()) {
         // Each item receives the loop flag true, the timeline length and the current elapsed
         // time, so every item derives its own frame from the same clock.
         drawItem.setAnimationLoop(true,totalDuration,elapsed);
    }

    if (TemplateEditor.getInstance() != null)
      TemplateEditor.getInstance().bumpRevision();
  }

  /**
   * The cast assumes a design item; applyToItem calls this only after checking isDesignItem.
   */
  private ItemAnimation createKeyframe(DrawItem drawItem) {
    ItemAnimation itemAnimation = new ItemAnimation(drawItem.getAnimationType(),
        drawItem.getTransitionType(),
        ((DesignItem) drawItem.getItem()).getEntityId()
    );
    return itemAnimation;
  }

  /* ----------------------------------------------------------------------
   * getters
   * ----------------------------------------------------------------------*/
  public long getSegmentDuration() {
    return segmentDuration;
  }

  public long getTotalDuration() {
    return totalDuration;
  }

  public TemplateProject getProject() {
    return project;
  }

}
