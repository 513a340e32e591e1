/*
 * Checks MainActivity's start-up and navigation. On first run a splash is followed by a
 * Cycle-or-Stats chooser whose choice must be confirmed, stored under CYCLE_OR_STATS and opened.
 * Later starts open the stored choice, and drawer items swap the fragment in fragment_container or
 * start the language activity. restart must start a new MainActivity that reads the settings
 * again. The drawer helpers draw the window frame by frame because the drawer only slides while it
 * is drawn.
 */
package eu.ralnerel.ultimatechesttrackerforclash;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import eu.ralnerel.ultimatechesttrackerforclash.activities.LanguageChangeActivity;
import eu.ralnerel.ultimatechesttrackerforclash.fragments.ChestRotationFragment;
import eu.ralnerel.ultimatechesttrackerforclash.fragments.SettingsFragment;
import eu.ralnerel.ultimatechesttrackerforclash.fragments.StatsFragment;
import eu.ralnerel.ultimatechesttrackerforclash.fragments.TrackerFragment;

import static eu.ralnerel.ultimatechesttrackerforclash.AppTestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.fresh();
    }

    @Test
    public void firstRunPlaysTheSplashThenAsksHowToTrack() {
        // start() runs with no stored choice, so the static firstRun flag is set.
        MainActivity activity = AppTestSupport.start();
        assertTrue(MainActivity.firstRun);
        View root = activity.getWindow().getDecorView();
        // Waiting 7 seconds lets the splash finish before the chooser is looked for.
        AppTestSupport.idle(7000);
        assertNotNull(findText(root, "How do you want to track"));
        assertNotNull(findText(root, "Cycle"));
        assertNotNull(findText(root, "Stats"));
    }

    @Test
    public void firstRunChoiceIsConfirmedStoredAndOpened() {
        // Cancelling the confirmation stores nothing and leaves the chooser on screen.
        MainActivity activity = chooseOnFirstRun(R.id.btn_cycle, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("", AppTestSupport.prefs().getString("CYCLE_OR_STATS", ""));
        assertNotNull(activity.getWindow().getDecorView().findViewById(R.id.btn_cycle));

        // Each call starts a new activity. Confirming "Cycle" on the first run opens the rotation
        // screen, not the tracker that later starts open.
        activity = chooseOnFirstRun(R.id.btn_cycle, AlertDialog.BUTTON_POSITIVE);
        assertEquals("CYCLE", AppTestSupport.prefs().getString("CYCLE_OR_STATS", ""));
        assertTrue(shown(activity) instanceof ChestRotationFragment);
        assertEquals(R.id.nav_rotation, activity.navigationView.getCheckedItem().getItemId());

        activity = chooseOnFirstRun(R.id.btn_stats, AlertDialog.BUTTON_POSITIVE);
        assertEquals("STATS", AppTestSupport.prefs().getString("CYCLE_OR_STATS", ""));
        assertTrue(shown(activity) instanceof StatsFragment);
    }

    @Test
    public void laterStartOpensTheStoredChoice() {
        MainActivity activity = AppTestSupport.startWith("CYCLE");
        assertFalse(MainActivity.firstRun);
        // On a later start with CYCLE stored, the tracker opens and the drawer starts locked
        // closed.
        assertTrue(shown(activity) instanceof TrackerFragment);
        assertEquals(R.id.nav_tracker, activity.navigationView.getCheckedItem().getItemId());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.drawerLayout.getDrawerLockMode(GravityCompat.START));

        assertTrue(shown(AppTestSupport.startWith("STATS")) instanceof StatsFragment);
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity activity = AppTestSupport.startWith("CYCLE");
        // Titles and screens are paired by index. Each tap must close the drawer and show exactly
        // that fragment class.
        String[] titles = {"Player stats", "Chest rotation", "Settings", "Cycle tracker"};
        Class<?>[] screens = {StatsFragment.class, ChestRotationFragment.class, SettingsFragment.class, TrackerFragment.class};
        for (int i = 0; i < titles.length; i++) {
            clickDrawerItem(activity, titles[i]);
            assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
            assertSame(screens[i], shown(activity).getClass());
        }
        // "Language" starts a separate activity instead of replacing the fragment.
        clickDrawerItem(activity, "Language");
        assertEquals(LanguageChangeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restartStartsANewMainActivityThatReadsTheSettingsAgain() {
        MainActivity activity = AppTestSupport.startWith("CYCLE");
        // The settings are changed after the first start, so only a fresh activity can pick up
        // STATS and German.
        AppTestSupport.prefs().edit().putString("CYCLE_OR_STATS", "STATS").putString("SETTINGS_LANGUAGE", "de").commit();
        MainActivity.restart();
        // restart is static but starts the new activity from the current instance, whose shadow
        // records the intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppTestSupport.idle(500);
        // The restarted activity must replace the stored static instance.
        assertSame(restarted, MainActivity.getInstance());
        assertTrue(shown(restarted) instanceof StatsFragment);
        assertEquals("de", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void anotherPackageClosesTheApp() {
        assertTrue(AppTestSupport.start().isFinishing());
    }

    /**
     * Starts a first-run activity, waits out the splash, taps a chooser button and then presses
     * the given button of the latest alert dialog.
     */
    private static MainActivity chooseOnFirstRun(int choice, int button) {
        MainActivity activity = AppTestSupport.start();
        AppTestSupport.idle(7000);
        AppTestSupport.click(activity.getWindow().getDecorView().findViewById(choice));
        AppTestSupport.click(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
        return activity;
    }

    /**
     * The fragment in the container is the screen now shown.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Opens the drawer with the action bar's home button and taps the item with the given title.
     */
    private static void clickDrawerItem(MainActivity activity, String title) {
        // findText finds the item's text view, and the clickable row is its parent. A slide runs
        // before the tap so the drawer is open, and another after it so the drawer has closed
        // before the caller checks.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        slide(activity);
        AppTestSupport.click((View) findText(activity.navigationView, title).getParent());
        slide(activity);
    }

    /**
     * The drawer slides only while it is drawn, and Robolectric's looper never draws: draws the
     * window frame by frame until the slide is over.
     */
    private static void slide(MainActivity activity) {
        // 30 frames of 25 ms give 750 ms of animation time; the 480×800 bitmap only gives the
        // draws a surface to land on.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            activity.getWindow().getDecorView().draw(canvas);
            AppTestSupport.idle(25);
        }
    }
}
