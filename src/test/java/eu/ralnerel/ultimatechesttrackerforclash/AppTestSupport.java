/*
 * Gives the Robolectric tests their common steps. A test first calls fresh, which resets shared
 * state and Glide. It may then write settings through prefs or startWith before start builds
 * MainActivity. Afterwards, click and idle advance the paused main looper, findText walks the
 * shown view tree, and shownBitmap and shownDrawable wait for Glide and name the picture an
 * ImageView shows.
 */
package eu.ralnerel.ultimatechesttrackerforclash;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.engine.cache.DiskCacheAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import eu.ralnerel.ultimatechesttrackerforclash.dao.SettingsStore;
import eu.ralnerel.ultimatechesttrackerforclash.utils.ChestUtils;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the Robolectric tests: a clean start, the stored settings, the main looper and
 * finding what a screen shows.
 */
public final class AppTestSupport {

    /**
     * No instances are made; every helper is static.
     */
    private AppTestSupport() {
    }

    /**
     * Runs AsyncTasks' background work at once (their results still wait for the main looper),
     * forgets the statics a previous test left and points SettingsStore at this test's settings.
     */
    public static Context fresh() {
        // Runnable::run runs each task on the calling thread as soon as it is submitted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ChestUtils.lastChest = null;
        Context context = RuntimeEnvironment.getApplication();
        // Glide decodes into bitmaps that cleared views gave back, which Robolectric leaves blank
        // (an icon then has no colour to tell it by), and reads back pictures it stored as lossy
        // JPEG; each test's Glide keeps neither.
        Glide.tearDown();
        Glide.init(context, new GlideBuilder().setBitmapPool(new BitmapPoolAdapter())
                .setDiskCache(new DiskCacheAdapter.Factory()));
        // The tag read here is not used.
        SettingsStore.getString(context, "PLAYER_TAG");
        return context;
    }

    /**
     * The settings file that SettingsStore reads.
     */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("EUSettingsPref", Context.MODE_PRIVATE);
    }

    /**
     * A start after the first run, with the given tracking choice ("CYCLE" or "STATS").
     */
    public static MainActivity startWith(String choice) {
        // commit writes synchronously, so the values are in place when onCreate reads them.
        prefs().edit().putBoolean("SETTINGS_CREATED", true).putString("CYCLE_OR_STATS", choice).commit();
        return start();
    }

    public static MainActivity start() {
        // setup drives the activity through create, start and resume until it is visible. The
        // 500ms idle then runs what onCreate posted, such as the fragment transaction.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        return activity;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void click(View view) {
        view.performClick();
        // The 200ms lets the work the click posted run before the test looks.
        idle(200);
    }

    /**
     * The first shown TextView under root whose text contains the given text, or null.
     */
    public static TextView findText(View root, String text) {
        // A hidden view hides its whole subtree, so nothing under it is searched. The walk is
        // depth first in child order, and the first match in that order wins.
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The picture the view shows, once Glide has loaded it on its own threads.
     */
    public static Bitmap shownBitmap(ImageView view) throws InterruptedException {
        // Waits up to 500 rounds of 10ms, about five seconds. If nothing has appeared by then, the
        // next line throws on the null drawable, as it also does if the drawable is not a
        // BitmapDrawable.
        for (int wait = 0; wait < 500 && view.getDrawable() == null; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Which of the given drawables the view shows, told by the colour at the centre (each picture
     * is one shape of its own colour), or 0. Robolectric's canvas draws no pixels, so this works
     * where Glide only scales the picture as it decodes it, not where it crops it.
     */
    public static int shownDrawable(ImageView view, int... candidates) throws InterruptedException {
        int colour = centre(shownBitmap(view));
        for (int id : candidates) {
            // Each candidate resource is decoded in full and compared by its own centre pixel, and
            // the first match wins.
            if (centre(BitmapFactory.decodeResource(view.getResources(), id)) == colour) {
                return id;
            }
        }
        return 0;
    }

    private static int centre(Bitmap bitmap) {
        // For a 100 by 50 bitmap this reads the pixel at (50, 25).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
