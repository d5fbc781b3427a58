package ru.peldavel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.peldavel.ui.SplashScreen;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainDebugTmpTest {
    void run(String name) throws Exception {
        StubServer server = Backend.start();
        SplashScreen s = Robolectric.buildActivity(SplashScreen.class).setup().get();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            if (i % 25 == 0) System.out.println("DBG " + name + i + " splashReady=" + s.session.splashReady + " contentReady=" + s.session.contentReady + " launched=" + s.session.launched + " user=" + s.session.currentUser + " next=" + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        }
        server.stop();
    }
    @Test public void a() throws Exception { run("a"); }
    @Test public void b() throws Exception { run("b"); }
}
