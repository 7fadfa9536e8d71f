/*
 * Shows a round button in its own overlay window that can be dragged, and after a drag it snaps to
 * the left or right edge. Taps and long presses read the current mode from DeviceManager, then
 * either send mode 2 through MediaPlaybackManager or close the ModeActivity popup. All positioning
 * goes through the shared layoutParams. The window is only updated or removed while
 * MediaPlaybackManager.isEnabled() is true.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.eq.DeviceManager;

import com.fensaro.rotate.rotate.MediaPlaybackManager;
import com.fensaro.rotate.rotate.ModeActivity;
import com.fensaro.rotate.rotate.swat.R;

public class ChatView extends RelativeLayout {
    private int screenHeight;           // 屏幕高度
    private int screenWidth;            // 屏幕宽度
    private int viewSize;               // 悬浮球大小
    private boolean moved;              // 是否被移动
    private boolean longPressed;        // 是否长按
    public long downTime;               // 记录按下时间

    private float touchOffsetX;         // 触摸位置相对于视图的X偏移量
    private float touchOffsetY;         // 触摸位置相对于视图的Y偏移量
    private float rawX;                 // 触摸点的原始X坐标
    private float rawY;                 // 触摸点的原始Y坐标

    private android.view.WindowManager.LayoutParams layoutParams;    // 窗口布局参数，用于控制悬浮球在屏幕上的显示位置

    private WindowManager windowManager;    // 窗口管理器，用于更新、移除悬浮窗口
    private boolean portrait;               // 屏幕是否处于竖屏

    protected ChatView() {
        super(null);
    }

    /** The button in its own overlay window at the left edge, half way down the screen. */
    public ChatView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Screen size and this flag are read once here. Later orientation changes arrive only
        // through setPortrait, and screenWidth and screenHeight keep their first values.
        portrait = screenWidth < screenHeight;
        // This is 56 dp in whole pixels, so density 2.0 gives 112 px for both sides of the window.
        viewSize = (int) (56 * metrics.density);
        layoutParams = new WindowManager.LayoutParams(viewSize, viewSize, Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With top-left gravity, x and y are pixel offsets from the top-left corner, which is what
        // updatePosition and moveToSide write.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.y = screenHeight / 2;
        windowManager.addView(this, layoutParams);
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
        // A re-snap is needed because the right-edge position in moveToSide depends on this flag.
        snapToEdge();
    }

    // 靠近屏幕边缘移动
    private void snapToEdge() {
        int[] location = new int[2];
        getLocationOnScreen(location);

        boolean isCloserToLeft;
        // When the flag matches the stored size, the midpoint comes from screenWidth; otherwise
        // screenHeight stands in as the width. For example, with 1080x1920 in portrait and a width
        // of 112, the split is at 540 - 56 = 484, so a button at x 400 goes left.
        if (portrait) {
            isCloserToLeft = (screenWidth < screenHeight)
                    ? location[0] < (screenWidth / 2 - getWidth() / 2)
                    : location[0] < (screenHeight / 2 - getWidth() / 2);
        } else {
            isCloserToLeft = (screenWidth > screenHeight)
                    ? location[0] < (screenWidth / 2 - getWidth() / 2)
                    : location[0] < (screenHeight / 2 - getWidth() / 2);
        }

        moveToSide(isCloserToLeft ? 0 : 1);
    }

    // 更新位置
    private void updatePosition() {
        // Subtracting the touch offset keeps the finger on the same spot of the button. y is also
        // raised by screenHeight / 25, which is 76 px on a 1920 px screen.
        layoutParams.x = (int) (rawX - touchOffsetX);
        layoutParams.y = (int) (rawY - touchOffsetY - screenHeight / 25);

        // While disabled, only layoutParams changes and the window stays where it is.
        if (MediaPlaybackManager.isEnabled()) {
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    // 移动到屏幕的指定边缘：0 左，1 右，3 上，4 下
    private void moveToSide(int side) {
        switch (side) {
            case 0:
                layoutParams.x = 0;
                break;
            case 1:
                if (portrait) {
                    // The right edge is the width minus the button size, with screenHeight used as
                    // the width when flag and stored size disagree; 1080 - 112 gives 968.
                    layoutParams.x = (screenWidth < screenHeight) ? (screenWidth - viewSize) : (screenHeight - viewSize);
                } else {
                    layoutParams.x = (screenWidth > screenHeight) ? (screenWidth - viewSize) : (screenHeight - viewSize);
                }
                break;
            case 3:
                layoutParams.y = 0;
                break;
            case 4:
                layoutParams.y = screenHeight - viewSize;
                break;
        }
        if (MediaPlaybackManager.isEnabled()) {
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    // 隐藏并移除悬浮窗口
    public void dismiss() {
        // The view is hidden first, so with playback disabled it stays attached but GONE.
        hide();
        if (MediaPlaybackManager.isEnabled()) {
            windowManager.removeViewImmediate(this);
        }
    }

    // 隐藏视图
    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                downTime = System.currentTimeMillis();
                // These offsets are the grab point inside the view, kept by updatePosition during
                // a drag; DOWN also shows the pressed background.
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                setModeBackground(0);
                break;
            case MotionEvent.ACTION_MOVE:
                // Until a drag starts, movement of up to a tenth of viewSize (11 px for 112)
                // counts as holding still. Once moved is set, every MOVE drags until UP.
                if (!moved && Math.abs(touchOffsetX - event.getX()) <= viewSize / 10 && Math.abs(touchOffsetY - event.getY()) <= viewSize / 10) {
                    // A long press is only noticed on MOVE events after 500 ms. It sends mode 2
                    // only when the mode is 1, and longPressed stops it firing again.
                    if (System.currentTimeMillis() - downTime > 500) {
                        if (longPressed || moved) {
                            return true;
                        }
                        DeviceManager.refresh();
                        if (DeviceManager.getStatus().getCurrentMode() == 1) {
                            longPressed = true;
                            MediaPlaybackManager.sendMode(2);
                        }
                    }
                } else {
                    updatePosition();
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    snapToEdge();
                } else if (longPressed || System.currentTimeMillis() - downTime <= 500) {
                    boolean modeSent = false;
                    if (!longPressed) {
                        DeviceManager.refresh();
                        if (DeviceManager.getStatus().getCurrentMode() == 0) {
                            MediaPlaybackManager.sendMode(2);
                            modeSent = true;
                        }
                    }
                    if (!modeSent && ModeActivity.popupShown && ModeActivity.popup != null) {
                        ModeActivity.popupShown = false;
                        ModeActivity.popup.close();
                    }
                } else {
                    // A hold past 500 ms that never fired a long press sends mode 2 here if the
                    // mode is now 1.
                    DeviceManager.refresh();
                    if (DeviceManager.getStatus().getCurrentMode() == 1) {
                        MediaPlaybackManager.sendMode(2);
                    }
                }
                // Gesture state is cleared so the next DOWN starts fresh.
                setModeBackground(1);
                moved = false;
                longPressed = false;
                touchOffsetY = 0;
                touchOffsetX = 0;
                break;
        }
        // Every event is consumed, so MOVE and UP keep arriving.
        return true;
    }

    public void setBackground(int id) {
        setBackgroundResource(id);
    }

    /**
     * isUp 1 picks the released (_n) images and any other value picks the pressed (_d) images.
     * Only modes 0 and 1 have an image; any other mode leaves the background unchanged.
     */
    public void setModeBackground(int isUp) {
        DeviceManager.refresh();
        if (isUp == 1) {
            if (DeviceManager.getStatus().getCurrentMode() == 0) {
                setBackgroundResource(R.mipmap.jingyin_n);
            } else {
                DeviceManager.refresh();
                if (DeviceManager.getStatus().getCurrentMode() == 1) {
                    setBackgroundResource(R.mipmap.yinliang_n);
                }
            }
        } else if (DeviceManager.getStatus().getCurrentMode() == 0) {
            setBackgroundResource(R.mipmap.jingyin_d);
        } else {
            DeviceManager.refresh();
            if (DeviceManager.getStatus().getCurrentMode() == 1) {
                setBackgroundResource(R.mipmap.yinliang_d);
            }
        }
    }
}
