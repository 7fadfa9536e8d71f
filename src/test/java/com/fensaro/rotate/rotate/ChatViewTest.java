/*
 * Covers the floating ChatView that MediaPlaybackManager holds in a static field. With the overlay
 * permission, the button appears on connect and stays while the hub stops behind another of the
 * app's screens. Once the process is listed as cached and the front screen stops, the button is
 * detached and the field is set back to null. leaveForeground sets up that listing through the
 * shadow ActivityManager. The last test drives the button's touch handling: a press held over half
 * a second mutes, a tap unmutes, and each change reaches the unit and is redrawn as the icon.
 */
package com.fensaro.rotate.rotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fensaro.rotate.rotate.swat.R;
import com.fensaro.rotate.rotate.view.ChatView;

import java.util.Collections;

import list.EqItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import testing.Car;

@RunWith(RobolectricTestRunner.class)
public class ChatViewTest {

    private final Car car = new Car();

    private static void touch(ChatView button, int action) {
        // Down time and event time are both set to now; the event goes back to MotionEvent's pool
        // after dispatch.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        button.dispatchTouchEvent(event);
        event.recycle();
    }

    private static int icon(ChatView button) {
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    /** The app's process no longer in front, as when the user goes to the home screen. */
    private static void leaveForeground() {
        // The only process listed is the app's own, marked IMPORTANCE_CACHED, so the process list
        // reports the app as not in front.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = RuntimeEnvironment.getApplication().getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(process));
    }

    /** Taps the hub's item of the given label and returns the screen it opens. */
    private <T extends Activity> T open(int label, Class<T> type) {
        GridView grid = car.hub.findViewById(R.id.mode_grisview);
        // Every item with the given label is clicked, and Car.started then returns the screen of
        // the requested type.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((EqItem) grid.getAdapter().getItem(i)).getTextRes() == label) {
                grid.performItemClick(null, i, 0);
            }
        }
        return Car.started(type);
    }

    @Test
    public void theButtonShowsWithTheOverlayPermissionWhileTheAppIsInFrontAndGoesWhenItLeaves() {
        car.unit.state.source = 1;
        car.unit.state.enabledSources[12] = 1;
        car.connect();
        // Without the overlay permission, connecting creates no button.
        assertNull(MediaPlaybackManager.chatView);

        ShadowSettings.setCanDrawOverlays(true);
        ColorfulLightsActivity screen = open(R.string.mode_Colorful_lights, ColorfulLightsActivity.class);
        ChatView button = MediaPlaybackManager.chatView;
        assertNotNull(button);
        assertTrue(button.isAttachedToWindow());

        // the hub stopping behind the app's own screen keeps the button
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(car.hub);
        assertTrue(button.isAttachedToWindow());

        // The process leaves the foreground before the front screen stops. Stopping the hub while
        // still in front kept the button, so the order of these two calls decides the outcome.
        leaveForeground();
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(screen);
        assertNull(MediaPlaybackManager.chatView);
        assertFalse(button.isAttachedToWindow());
    }

    @Test
    public void leavingTheAppFromTheSteeringWheelKeyScreenTakesTheButtonAway() {
        ShadowSettings.setCanDrawOverlays(true);
        // The same removal path runs from the key-learning screen, so it must not depend on which
        // screen is in front.
        car.unit.state.options = 1;
        car.connect();
        SwcKeyLearnActivity screen = open(R.string.mode_swc, SwcKeyLearnActivity.class);
        ChatView button = MediaPlaybackManager.chatView;
        leaveForeground();
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(screen);
        assertNull(MediaPlaybackManager.chatView);
        assertFalse(button.isAttachedToWindow());
    }

    @Test
    public void theButtonsIconFollowsMuteWhichItsLongPressAndTapSwitch() {
        ShadowSettings.setCanDrawOverlays(true);
        car.connect();
        ChatView button = MediaPlaybackManager.chatView;
        // Unmuted at connect, the button shows mode_volume_d.
        assertEquals(R.drawable.mode_volume_d, icon(button));

        // held still for over half a second: mute
        touch(button, MotionEvent.ACTION_DOWN);
        Car.run(600);
        // The move lands at the same point as the down, so the press counts as held still rather
        // than dragged.
        touch(button, MotionEvent.ACTION_MOVE);
        touch(button, MotionEvent.ACTION_UP);
        Car.run(800);
        // One mute frame goes out, the unit's volumeMode drops to 0, and the icon turns to
        // mode_volume_n.
        assertEquals(1, car.received(0x5A, 0x49, 2));
        assertEquals(0, car.unit.state.volumeMode);
        assertEquals(R.drawable.mode_volume_n, icon(button));

        // a tap while muted: sound back
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        Car.run(800);
        assertEquals(1, car.unit.state.volumeMode);
        assertEquals(R.drawable.mode_volume_d, icon(button));
    }
}
