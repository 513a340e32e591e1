/*
 * Runs the app for a manual look. It starts a GameApiServer on a free port as the API and launches
 * MainActivity. It then moves the main looper on by 10 s of simulated time, in 100 ms steps. It
 * prints the action bar title and then every visible, non-empty TextView in depth-first order. The
 * server is stopped in finally, even when start-up throws.
 */
package eu.ralnerel.ultimatechesttrackerforclash;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import gameapi.GameApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs MainActivity on Robolectric, its host, with the game API
 * stand-in behind it, lets the main looper run until the first screen has settled, and prints
 * the texts that screen shows. Not a test (surefire's default names leave it out).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system choose a free port. useAsApi directs the app's requests to this
        // server.
        GameApiServer server = GameApiServer.start(0).useAsApi();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // 100 steps of 100 ms run delayed posts and network callbacks in time order, up to 10
            // s after start.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            System.out.println("== " + activity.getSupportActionBar().getTitle() + " ==");
            print(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    static void print(View view) {
        // isShown is false when the view or any parent is not visible, so this return skips whole
        // hidden subtrees.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
