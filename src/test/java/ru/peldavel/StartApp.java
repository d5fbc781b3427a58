/*
 * Drives the app from the launcher to its second screen under Robolectric with native graphics,
 * against a local StubServer that Backend starts and the finally block always stops. The splash is
 * built and shown first. Backend.await then polls until the application records the activity the
 * splash started, and that class is built with the same intent. Main-looper time is advanced in
 * fixed steps before the second screen is shown. show prints the class names and writes one PNG
 * per screen.
 */
package ru.peldavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ru.peldavel.ui.SplashScreen;
import server.StubServer;

/**
 * The start command (README): starts the stub server, launches the manifest's launcher activity,
 * follows the app to its next screen, prints each activity and fragment shown and saves a PNG of
 * each screen under target/screens/. It plays the host's part only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Set inside the await lambda, which cannot assign a local variable, and read once the wait
     * has ended.
     */
    private Intent next;

    @Test
    public void start() throws Exception {
        StubServer server = Backend.start();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), SplashScreen.class);
            // setup() runs the activity through create, start, resume and visible, so the splash's
            // own startup work has begun by the time show captures it.
            Activity current = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
            show(current, 1);
            Backend.await(() -> (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            // asSubclass throws ClassCastException here if the started component is not an
            // Activity, rather than failing later inside buildActivity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, next).setup().get();
            // 40 rounds give 2 s of main-looper time (40 × 50 ms) and about 0.4 s of real time (40
            // × 10 ms), so both posted UI work and work on real background threads get time to
            // finish before the capture.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                LockSupport.parkNanos(10_000_000L);
            }
            show(current, 2);
        } finally {
            server.stop();
        }
    }

    private static void show(Activity activity, int index) throws IOException {
        System.out.println("Screen " + index + ": " + activity.getClass().getName());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                System.out.println("  fragment: " + fragment.getClass().getName());
            }
        }
        View root = activity.getWindow().getDecorView().getRootView();
        // Math.max stops a view that is not laid out yet (width or height 0) from making
        // createBitmap throw; such a screen is saved as a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The mkdirs result is not checked: an existing folder is fine, and a folder that cannot
        // be made shows up as FileOutputStream throwing.
        dir.mkdirs();
        // The index prefix keeps the files in screen order, for example 1-SplashScreen.png first.
        File file = new File(dir, index + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file.getPath());
    }
}
