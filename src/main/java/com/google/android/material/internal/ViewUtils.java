/*
 * Helpers for window-inset padding, finding the content view and its overlay, ancestor elevation,
 * layout direction, tint-mode parsing and showing the soft keyboard. The inset path has two
 * layers. The attribute-reading overload reads three booleans from the Insets styleable and wraps
 * a listener that adds system-window insets to the padding. The two-argument overload captures the
 * view's padding once, installs the AndroidX listener that passes each dispatch a copy of that
 * padding, and asks for insets once the view is attached. RelativePadding carries start, top, end
 * and bottom between these layers and writes them back with setPaddingRelative.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.fensaro.rotate.rotate.swat.R;

/**
 * Only static helpers; being abstract, the class cannot be instantiated directly.
 */
public abstract class ViewUtils {
  /**
   * Only the bottom, left and right flags are read, so top padding is never changed here. The
   * caller's listener, when non-null, runs after the padding is applied and receives the adjusted
   * padding; its return value becomes the result, otherwise the insets pass through unchanged.
   */
  public static void doOnApplyWindowInsets(
      View view,
      AttributeSet attrs,
      int defStyleAttr,
      int defStyleRes,
      final OnApplyWindowInsetsListener listener) {
    TypedArray arr = view.getContext().obtainStyledAttributes(
        attrs, R.styleable.Insets, defStyleAttr, defStyleRes);
    final boolean padBottom = arr.getBoolean(R.styleable.Insets_paddingBottomSystemWindowInsets, false);
    final boolean padLeft = arr.getBoolean(R.styleable.Insets_paddingLeftSystemWindowInsets, false);
    final boolean padRight = arr.getBoolean(R.styleable.Insets_paddingRightSystemWindowInsets, false);
    // recycle() comes after all three reads because a TypedArray must not be read once it has been
    // returned.
    arr.recycle();

    // Each dispatch adds insets to a fresh copy of the padding the overload below captured, so repeated
    // dispatches never stack. Example: start padding 16 plus a left inset of 24 gives 40 every
    // time, not 64 and then 88.
    doOnApplyWindowInsets(view, new OnApplyWindowInsetsListener() {
      @Override
      public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets, RelativePadding padding) {
        if (padBottom) {
          padding.bottom += insets.getSystemWindowInsetBottom();
        }

        // RelativePadding holds start and end, so in right-to-left layout the left inset goes to end
        // and the right inset to start.
        boolean isLayoutRtl = isLayoutRtl(v);
        if (padLeft) {
          if (isLayoutRtl) {
            padding.end += insets.getSystemWindowInsetLeft();
          } else {
            padding.start += insets.getSystemWindowInsetLeft();
          }
        }

        if (padRight) {
          if (isLayoutRtl) {
            padding.start += insets.getSystemWindowInsetRight();
          } else {
            padding.end += insets.getSystemWindowInsetRight();
          }
        }

        padding.applyToView(v);

        return listener != null ? listener.onApplyWindowInsets(v, insets, padding) : insets;
      }
    });
  }

  /**
   * The baseline padding is read here, at registration, so padding set on the view later is
   * overwritten by the next dispatch.
   */
  public static void doOnApplyWindowInsets(View view, final OnApplyWindowInsetsListener listener) {
    final RelativePadding padding =
        new RelativePadding(
            ViewCompat.getPaddingStart(view),
            view.getPaddingTop(),
            ViewCompat.getPaddingEnd(view),
            view.getPaddingBottom());

    ViewCompat.setOnApplyWindowInsetsListener(
        view,
        new androidx.core.view.OnApplyWindowInsetsListener() {
          @Override
          public WindowInsetsCompat onApplyWindowInsets(
              View view, WindowInsetsCompat insets) {
            return listener.onApplyWindowInsets(view, insets, new RelativePadding(padding));
          }
        });

    // Runs requestApplyInsets now if the view is attached, otherwise on first attach.
    requestApplyInsetsWhenAttached(view);
  }

  /**
   * Scales by the display density, e.g. 8 dp at a density of 2.0 gives 16.0 px, returned as an
   * unrounded float.
   */
  public static float dpToPx(Context context, int dp) {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }

  /**
   * Prefers the android.R.id.content view under the root. Otherwise it returns the root itself
   * when that is a ViewGroup other than view. It gives null for a null view or when neither holds,
   * e.g. when view is itself the root.
   */
  public static ViewGroup getContentView(View view) {
    if (view == null) return null;
    View rootView = view.getRootView();

    ViewGroup deeperView = rootView.findViewById(android.R.id.content);
    if (deeperView != null) {
      return deeperView;
    }

    if (rootView != view && rootView instanceof ViewGroup) {
      return (ViewGroup) rootView;
    }

    return null;
  }

  public static ViewOverlayImpl getContentViewOverlay(View view) {
    return getOverlay(getContentView(view));
  }

  /**
   * Builds a new overlay wrapper on each call; the result is null only for a null view.
   */
  public static ViewOverlayImpl getOverlay(View view) {
    if (view == null) return null;
    return new ViewOverlayApi18(view);
  }

  /**
   * Sums the elevation over every View ancestor, excluding view itself; 0 when there is no View parent.
   */
  public static float getParentAbsoluteElevation(View view) {
    // The loop stops at the first parent that is not a View, such as the view root; e.g. parents
    // with elevation 4 and 2 give 6.
    ViewParent vp = view.getParent();
    float sum = 0.0f;
    while(vp instanceof View) {
      sum += ViewCompat.getElevation((View) vp);
      vp = vp.getParent();
    }
    return sum;
  }

  public static boolean isLayoutRtl(View view) {
    return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
  }

  /**
   * Any value not matched below returns defaultMode unchanged.
   */
  public static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode defaultMode) {
    switch (value) {
      case 3: return PorterDuff.Mode.SRC_OVER;
      case 5: return PorterDuff.Mode.SRC_IN;
      case 9: return PorterDuff.Mode.SRC_ATOP;
      case 14: return PorterDuff.Mode.MULTIPLY;
      case 15: return PorterDuff.Mode.SCREEN;
      case 16: return PorterDuff.Mode.ADD;
      default: return defaultMode;
    }
  }

  public static void requestApplyInsetsWhenAttached(View view) {
    if (ViewCompat.isAttachedToWindow(view)) {
      ViewCompat.requestApplyInsets(view);
    } else {
      view.addOnAttachStateChangeListener(
          new View.OnAttachStateChangeListener() {
            public void onViewAttachedToWindow(View view) {
              // Removed first so requestApplyInsets runs once, on the first attach only.
              view.removeOnAttachStateChangeListener(this);
              ViewCompat.requestApplyInsets(view);
            }

            // Detach events are ignored, so the listener stays registered until the first attach
            // removes it.
            public void onViewDetachedFromWindow(View view) {}
          });
    }
  }


 /**
  * Focus is requested now, while showSoftInput is posted to run on a later turn of the view's
  * message queue, after the focus request. SHOW_IMPLICIT marks the keyboard request as not made
  * explicitly by the user.
  */
 public static void requestFocusAndShowKeyboard(final View view){
	 view.requestFocus();
	 view.post(new Runnable() {
		
		@Override
		public void run() {
			InputMethodManager imm = (InputMethodManager) view
				     .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
				   imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	});
 }


  /**
   * Receives the view, the dispatched insets and a per-dispatch copy of the padding captured at
   * registration; the insets it returns are what the AndroidX listener returns.
   */
  public interface OnApplyWindowInsetsListener {
    WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets, RelativePadding initialPadding);
  }

  /**
   * Fields start, top, end, bottom, in constructor order.
   */
  public static class RelativePadding {
    public int start;
    public int top;
    public int end;
    public int bottom;

    public RelativePadding(int start, int top, int end, int bottom) {
      this.start = start;
      this.top = top;
      this.end = end;
      this.bottom = bottom;
    }

    /**
     * setPaddingRelative maps start and end to left and right according to the view's layout
     * direction.
     */
    public void applyToView(View v) {
      ViewCompat.setPaddingRelative(v, start, top, end, bottom);
    }

    /**
     * Copy constructor, used to give each inset dispatch its own instance so the captured baseline
     * keeps its values.
     */
    public RelativePadding(RelativePadding other) {
      this.start = other.start;
      this.top = other.top;
      this.end = other.end;
      this.bottom = other.bottom;
    }
  }
}
