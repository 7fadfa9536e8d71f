package headunit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.fensaro.rotate.rotate.BTClientActivity;
import com.fensaro.rotate.rotate.ModeActivity;
import com.sz.fensaro.ewaylink.WelcomActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here, the way a user starts it: the launcher's splash,
 * then the hub, which opens the device picker; the picker finds the head-unit stand-in and connects
 * to it, and after the handshake the hub shows the sources the unit enables. A screenshot of each
 * screen goes to target/screens. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        HeadUnit unit = new HeadUnit("00:11:22:33:44:55", "CarAudio");
        Activity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
        shoot(welcome, "1-splash");
        ModeActivity hub = open(welcome, ModeActivity.class, Duration.ofSeconds(1));
        BTClientActivity picker = open(hub, BTClientActivity.class, Duration.ofMillis(200));
        unit.advertise(-50);
        shoot(picker, "2-picker");
        ListView found = picker.findViewById(com.fensaro.rotate.rotate.swat.R.id.new_devices);
        found.performItemClick(null, 0, 0);
        unit.accept();
        run(Duration.ofSeconds(2));
        picker.finish();
        run(Duration.ofSeconds(2));
        shoot(hub, "3-hub");
        System.out.println("Hub connected to " + unit.getAddress() + "; screenshots in target/screens");
    }

    /** The next screen the given one started, created and shown after the given wait. */
    private static <T extends Activity> T open(Activity from, Class<T> type, Duration wait) throws Exception {
        run(wait);
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && !intent.getComponent().getClassName().equals(type.getName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        T next = Robolectric.buildActivity(type, intent).setup().get();
        shoot(next, next.getClass().getSimpleName());
        return next;
    }

    /** Lets the app's clock and its writer thread run for the given time. */
    private static void run(Duration time) throws InterruptedException {
        for (long passed = 0; passed < time.toMillis(); passed += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void shoot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
