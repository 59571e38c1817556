/*
 * Custom view that draws drawable items on a half circle above a centre point and animates them
 * out from and back into that centre. onSizeChanged records the size and calls layoutMenuItems,
 * which spaces itemCount items evenly over the upper semicircle and builds one enter and one exit
 * radius animator per item. onDraw places each drawable from its radius and angle. Touches act
 * only on ACTION_UP: a tap on the centre square or away from the items can close the menu, and a
 * tap on an item marks its drawable active and reports an index to OnMenuListener.
 */
package vn.galnodex.longan.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import vn.galnodex.longan.R;

public class SemiCircleMenu extends View {

  /**
   * State set applied to a tapped item's drawable: enabled and active.
   */
  public static final int[] STATE_ACTIVE = {
      android.R.attr.state_enabled,
      android.R.attr.state_active
  };

  /**
   * Enabled, pressed and not active; the minus sign marks a state that must be absent for a state
   * list entry to match.
   */
  public static final int[] STATE_PRESSED = {
      android.R.attr.state_enabled,
      -android.R.attr.state_active,
      android.R.attr.state_pressed
  };

  /**
   * In milliseconds; the dismiss timers and the radius and rotation animators derive their timing
   * from it.
   */
  private long animationDuration = 1_000;

  private final float startAngle = 0f;
  /**
   * End value of the expand rotation and start value of the collapse rotation.
   */
  private final float maxAngle = 45;
  private int defaultMenuRadius = 65;
  private int defaultItemRadius = 150;
  /**
   * The shrink animator's end value, equal to the initial animatedRatio.
   */
  private final float controlPointRatio = 0.55191505f;

  /**
   * These three lists are index-aligned, one MenuItem plus one enter and one exit animator per
   * slot, and layoutMenuItems rebuilds them together.
   */
  private ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
  private ArrayList<ObjectAnimator> enterAnimators = new ArrayList<ObjectAnimator>();
  private ArrayList<ObjectAnimator> exitAnimators = new ArrayList<ObjectAnimator>();

  private List<Drawable> itemDrawables;
  private OnMenuListener menuListener;

  private Paint fillPaint;
  private Paint strokePaint;
  private Bitmap icon;
  private float rotation;
  /**
   * Starts true and becomes false in dismissMenu; it gates item hit tests and the delayed hide.
   */
  private boolean menuVisible = true;
  private Float animatedRatio = 0.55191505f;

  /**
   * Only height has an explicit initialiser, but minHeight and width also start at 0 as int
   * fields; minHeight is the resting distance of items from the centre.
   */
  private int minHeight, width, height = 0;
  private int centerX;
  private int centerY;
  /**
   * Half the side of the square centre hit area, and also the gap between the bottom edge and
   * centerY.
   */
  private int touchRadius;
  /**
   * Side length of each drawable's bounds and of each item's square hit area.
   */
  private int menuItemRadius;
  private int bgColorOnShow = Color.WHITE;
  private boolean canceledOnTouchOutside;
  private int itemCount;

  /**
   * Makes the first dismissMenu call with a listener set skip both the fade-out and onDismiss.
   */
  private boolean firstDismiss = true;

  public SemiCircleMenu(Context context) {
    super(context);

    initAnimators(null);
  }

  public SemiCircleMenu(Context context, AttributeSet attrs) {
    super(context, attrs);

    initAnimators(attrs);
  }

  public SemiCircleMenu(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    initAnimators(attrs);
  }

  /**
   * Cancels only the per-item radius animators; the rotation, pulse and shrink animators keep
   * running.
   */
  private void cancelAnimations() {
    for (ObjectAnimator objectAnimator : exitAnimators) {
      objectAnimator.cancel();
    }

    for (ObjectAnimator objectAnimator : enterAnimators) {
      objectAnimator.cancel();
    }
  }

  private ValueAnimator shrinkAnimator;

  /**
   * Converts dp to pixels with the display density and truncates the result; for example, 350 dp
   * at density 2.0 gives 700 px.
   */
  private int dpToPx(int dp) {
    return (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics() );
  }

  private void initAnimators(AttributeSet attrs) {
    // Without item drawables the menu starts with none; the paints and animators are built anyway.
    if (itemDrawables == null || itemDrawables.size() == 0) {
      itemDrawables = new ArrayList<Drawable>();
    }

    fillPaint = new Paint();
    fillPaint.setColor(getResources().getColor(android.R.color.transparent));
    fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

    strokePaint = new Paint(fillPaint);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(1);
    strokePaint.setColor(getResources().getColor(android.R.color.transparent));

    // Shrink and pulse both write animatedRatio through ratioListener; when the pulse ends, its
    // listener starts the shrink, which returns the ratio to controlPointRatio.
    shrinkAnimator = ValueAnimator.ofFloat(0.75191504f, controlPointRatio);
    shrinkAnimator.setInterpolator(new LinearInterpolator());
    shrinkAnimator.setDuration(300);
    shrinkAnimator.addUpdateListener(ratioListener);

    // animationDuration is read only once here, so these animators keep a quarter of the value set
    // at construction, 250 ms by default; the pulse repeats 4 times, which makes 5 runs in all.
    pulseAnimator = ValueAnimator.ofFloat(0.53191507f, 0.75191504f);
    pulseAnimator.setDuration(animationDuration / 4);
    pulseAnimator.setRepeatCount(4);
    pulseAnimator.setInterpolator(new LinearInterpolator());
    pulseAnimator.addUpdateListener(ratioListener);
    pulseAnimator.addListener(animatorListener);

    expandAnimator = ValueAnimator.ofFloat(0f, maxAngle);
    expandAnimator.setDuration(animationDuration / 4);
    expandAnimator.setInterpolator(new AccelerateInterpolator());
    expandAnimator.addUpdateListener(rotationListener);

    collapseAnimator = ValueAnimator.ofFloat(maxAngle, 0f);
    collapseAnimator.setDuration(animationDuration / 4);
    collapseAnimator.setInterpolator(new AccelerateInterpolator());
    collapseAnimator.addUpdateListener(rotationListener);
  }

  /**
   * Hit-tests against each item's resting position at minHeight, not its animated radius. It
   * returns a 1-based index counted from the end: with 3 items, i = 0 gives 3. A return of -1
   * means no item was hit.
   */
  private int findTouchedItem(MotionEvent event) {
    if (!menuVisible) return -1;
    for (int i = 0; i < menuItems.size(); i++) {
      SemiCircleMenu.MenuItem menuItem = menuItems.get(i);
      float x = (float) (minHeight * Math.cos(menuItem.angle)) + centerX;
      // y is subtracted because screen y grows downward; this places the items above the centre.
      float y = (float) centerY - (float) (minHeight * Math.sin(menuItem.angle));

      // The hit area is a square of side menuItemRadius, and integer halving drops an odd pixel;
      // for example, 45 gives a half-side of 22.
      if (event.getX() >= x - (menuItemRadius / 2) &&
          event.getX() <= x + (menuItemRadius / 2) &&
          event.getY() >= y - (menuItemRadius / 2) &&
          event.getY() <= y + (menuItemRadius / 2)) {
        return menuItems.size() - i;
      }
    }

    return -1;
  }

  private void dismissMenu() {
    if (this.collapseAnimator == null) return;
    this.collapseAnimator.start();
    for (ObjectAnimator objectAnimator : exitAnimators) {
      objectAnimator.start();
    }

    if (menuListener != null) {
      if (!firstDismiss) {
        // The fade runs only when bgColorOnShow has been changed from the default white.
        if (bgColorOnShow != Color.WHITE) {
          AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0);
          fadeOutAnimation.setInterpolator(new DecelerateInterpolator());
          fadeOutAnimation.setDuration(300);
          fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
              SemiCircleMenu.this.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
          });
          // The fade starts a third of animationDuration after the exit animators, 333 ms at the
          // default, and its end sets a transparent background.
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
              SemiCircleMenu.this.startAnimation(fadeOutAnimation);
            }
          }, animationDuration/3);
        }
        // onDismiss fires at once, before the exit and fade animations finish.
        menuListener.onDismiss();
      }
      firstDismiss = false;
    }
    menuVisible = false;
    // Hides the view 500 ms after the exit animators' nominal end, 1500 ms at the default;
    // menuVisible is read again when the timer fires.
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        if (!menuVisible) setVisibility(GONE);
      }
    }, animationDuration + 500);
  }

  /**
   * Stops any enter or exit animators still running before dismissMenu restarts the exit ones;
   * once the menu is dismissed, further calls only cancel.
   */
  public void close() {
    cancelAnimations();
    if (menuVisible) {
      dismissMenu();
    }
  }

  /**
   * Reads width, height, touchRadius, minHeight, itemCount and menuItemRadius. It runs from
   * onSizeChanged, so setter changes made after sizing take effect only on the next call.
   */
  public void layoutMenuItems() {
    menuItems.clear();
    enterAnimators.clear();
    exitAnimators.clear();

    centerX = width / 2;
    // The centre sits touchRadius above the bottom edge and halfway across; for example, 1080 by
    // 700 with touchRadius 100 gives (540, 600).
    centerY = height - (touchRadius);

    /** Layout Items */
    for (int i = 0; i < itemCount; i++) {
      final MenuItem menuItem = new MenuItem();
      menuItem.setRadius(minHeight);
      // Spreads items over the open interval from 0 to π with equal gaps; 3 items get π/4, π/2 and
      // 3π/4, running counter-clockwise from the right.
      menuItem.setAngle(Math.PI / (itemCount + 1) * (i + 1));

      menuItems.add(menuItem);

      // "Radius" is resolved to setRadius. Starting at -250 puts the item on the opposite side of
      // the centre, and the overshoot interpolator then carries it past minHeight before it
      // settles.
      ObjectAnimator radiusAnimator = ObjectAnimator.ofFloat(menuItems.get(i), "Radius", -250, minHeight);
      radiusAnimator.setDuration(animationDuration);
      radiusAnimator.setInterpolator(new AnticipateOvershootInterpolator());
      radiusAnimator.addUpdateListener(invalidateListener);
      enterAnimators.add(radiusAnimator);

      // The clone keeps the duration, interpolator and redraw listener; only the values are
      // reversed to retract the item.
      ObjectAnimator radiusOutAnimator = radiusAnimator.clone();
      radiusOutAnimator.setFloatValues(minHeight, -250);
      exitAnimators.add(radiusOutAnimator);

      if (itemDrawables != null) {
        for (Drawable d : itemDrawables) {
          // Bounds are a menuItemRadius square at the origin, and onDraw translates the canvas to
          // place each drawable.
          d.setBounds(0, 0, menuItemRadius, menuItemRadius);
        }

      }
    }
  }

  /**
   * Square test with side 2 × touchRadius around the centre, not a circle.
   */
  public boolean isInsideCenter(MotionEvent event) {
    return event.getX() >= centerX - touchRadius &&
          event.getX() <= centerX + touchRadius &&
          event.getY() >= centerY - touchRadius &&
          event.getY() <= centerY + touchRadius;
  }

  private ValueAnimator expandAnimator;
  private ValueAnimator collapseAnimator;

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // Decoded on every attach and released again in onDetachedFromWindow.
    icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
  }

  private ValueAnimator pulseAnimator;

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    icon = null;
    pulseAnimator = null;

    // The lists are emptied, not dropped, so a view attached again can lay out and close its menu.
    exitAnimators.clear();
    exitAnimators = new ArrayList<ObjectAnimator>();

    enterAnimators.clear();
    enterAnimators = new ArrayList<ObjectAnimator>();
  }

  /**
   * Polar position of one item relative to the centre: radius in pixels and angle in radians. The
   * radius is animated through setRadius.
   */
  public class MenuItem {
    private float radius = 0f;
    private double angle = 0d;

    public void setAngle(double angle) {
      this.angle = angle;
    }

    public void setRadius(float radius) {
      this.radius = radius;
    }
  }

  /**
   * Redraws on each frame of the radius animators, since MenuItem has no way to invalidate the
   * view.
   */
  ValueAnimator.AnimatorUpdateListener invalidateListener = new ValueAnimator.AnimatorUpdateListener() {
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
      invalidate();
    }
  };

  ValueAnimator.AnimatorUpdateListener ratioListener = new ValueAnimator.AnimatorUpdateListener() {
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
      animatedRatio = (Float) animation.getAnimatedValue();
      invalidate();
    }
  };

  ValueAnimator.AnimatorUpdateListener rotationListener = new ValueAnimator.AnimatorUpdateListener() {
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
      rotation = (Float) animation.getAnimatedValue();
      invalidate();
    }
  };

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Skips drawing until layoutMenuItems has built one MenuItem per item.
    if (menuItems == null || menuItems.size() < itemCount) {
      return;
    }

    for (int i = 0; i < itemCount; i++) {
      MenuItem menuItem = menuItems.get(i);
      float x = (float) (menuItem.radius * Math.cos(menuItem.angle));
      float y = (float) (menuItem.radius * Math.sin(menuItem.angle));

      // Items beyond the drawable list still get a slot and a hit area but are not drawn.
      if (i < itemDrawables.size()) {
        canvas.save();
        // The drawable's top-left is offset by half its size so its square centres on the item
        // point, with y flipped upward.
        canvas.translate(centerX + x - menuItemRadius / 2, centerY - y - menuItemRadius / 2);
        itemDrawables.get(i).draw(canvas);
        canvas.restore();
      }
    }

    canvas.save();
    canvas.translate(centerX, centerY);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int desiredWidth = getMeasuredWidth();
    // Fallback height used when the parent does not fix the height, and the cap under AT_MOST.
    int desiredHeight = dpToPx(350);

    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);

    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    int width;
    int height;

    //Measure Width
    if (widthMode == MeasureSpec.EXACTLY) {
      //Must be this size
      width = widthSize;
    } else if (widthMode == MeasureSpec.AT_MOST) {
      //Can't be bigger than...
      width = Math.min(desiredWidth, widthSize);
    } else {
      //Be whatever you want
      width = desiredWidth;
    }

    //Measure Height
    if (heightMode == MeasureSpec.EXACTLY) {
      //Must be this size
      height = heightSize;
    } else if (heightMode == MeasureSpec.AT_MOST) {
      //Can't be bigger than...
      height = Math.min(desiredHeight, heightSize);
    } else {
      //Be whatever you want
      height = desiredHeight;
    }

    //MUST CALL THIS
    setMeasuredDimension(width, height);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    width = w;
    height = h;

    layoutMenuItems();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Every non-UP event is consumed so this view keeps receiving the gesture; only lifting the
    // finger triggers an action.
    if (event.getAction() != MotionEvent.ACTION_UP) return true;

    if (isInsideCenter(event)) {
      cancelAnimations();
      // A centre tap always stops the radius animators, but it closes the menu only when
      // canceledOnTouchOutside is set.
      if (canceledOnTouchOutside) {
        close();
      }
      return true;
    }
    if (menuVisible) {
      int touchedItem = findTouchedItem(event);
      if (touchedItem > 0) {
        if (touchedItem <= itemDrawables.size()) {
          // size - touchedItem recovers the list index i. onItemSelected gets touchedItem - 1;
          // with 3 items, i = 0 reports 2.
          itemDrawables.get(menuItems.size() - touchedItem).setState(STATE_ACTIVE);
          // Schedules a redraw one second later; the active state set is not cleared here.
          postInvalidateDelayed(1000L);
        }
        if (menuListener != null) {
          menuListener.onItemSelected(touchedItem - 1);
        }
        return true;
      } else {
        if (canceledOnTouchOutside) {
          close();
        }
      }

    }

    // An unhandled ACTION_UP returns false, although the gesture's earlier events were already
    // consumed.
    return false;
  }
  
  /**
   * Affects the radius animators built by later layoutMenuItems calls and the dismiss timers, but
   * not the four animators created in initAnimators.
   */
  public void setAnimationDuration(long animationDuration) {
    this.animationDuration = animationDuration;
  }

  public void setBgColorOnShow(int color) {
    this.bgColorOnShow = color;
  }

  public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
    this.canceledOnTouchOutside = canceledOnTouchOutside;
  }

  public void setMenuItemRadius(int radius) {
    this.menuItemRadius = radius;
  }

  /**
   * The resting distance of items from the centre, used by layoutMenuItems and findTouchedItem.
   */
  public void setMinHeightMenu(int minHeight) {
    this.minHeight = minHeight;
  }

  public void setOnMenuListener(OnMenuListener menuListener) {
    this.menuListener = menuListener;
  }

  /**
   * Attached to the pulse animator; once all its repeats end, it starts the shrink animator.
   */
  Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
    @Override
    public void onAnimationStart(Animator animation) {}

    @Override
    public void onAnimationEnd(Animator animation) {
      shrinkAnimator.start();
    }

    @Override
    public void onAnimationCancel(Animator animation) { }

    @Override
    public void onAnimationRepeat(Animator animation) { }
  };

  public interface OnMenuListener {
    /**
     * itemPos is touchedItem - 1 as computed in onTouchEvent, so it counts from the last item in
     * the list.
     */
    public void onItemSelected(int itemPos);
    public void onDismiss();
  }
}
