/*
 * Drives the floating-window service end to end. Turning on the settings switch starts
 * FloatingWindowIcon, which must place its icon from the stored position, size and alpha. Tapping
 * the icon opens a tracker panel that narrows the 240 cycle positions as chests are registered,
 * supports undo, and offers only the chest types that can come next. Dragging the icon and
 * switching off must save the new place and remove both windows. The static getters on
 * FloatingWindowIcon are how the test reaches the icon and the window manager that holds the
 * panel.
 */
package eu.ralnerel.ultimatechesttrackerforclash;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static eu.ralnerel.ultimatechesttrackerforclash.AppTestSupport.click;
import static eu.ralnerel.ultimatechesttrackerforclash.AppTestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test sets the overlay permission and seeds the icon's place, size and alpha before the
 * service starts.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowIconTest {

    /**
     * The started MainActivity, kept so the same settings switch can be turned off later.
     */
    private MainActivity activity;
    /**
     * Kept so the test can destroy the service itself after switching off.
     */
    private ServiceController<FloatingWindowIcon> service;

    @Before
    public void setUp() {
        AppTestSupport.fresh();
        // Grants the overlay permission the service needs before it can add its windows.
        ShadowSettings.setCanDrawOverlays(true);
        // The seeded values are checked later: x 30, y 40, width 120, and alpha 7, which the icon
        // shows as 0.7.
        AppTestSupport.prefs().edit().putInt("SETTINGS_FLOATING_WIDGET_X", 30).putInt("SETTINGS_FLOATING_WIDGET_Y", 40)
                .putInt("SETTINGS_FLOATING_WIDGET_SIZE", 120).putInt("SETTINGS_FLOATING_WIDGET_ALPHA", 7).commit();
    }

    /** The settings switch starts the window's service, as the user turns it on. */
    private void switchOn() {
        // Fragment 3 is the screen that holds switch1; idling 500 ms lets it attach before the
        // switch is clicked.
        activity = AppTestSupport.startWith("CYCLE");
        activity.selectFragment(3);
        AppTestSupport.idle(500);
        click(activity.findViewById(R.id.switch1));
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records the service start without running it, so the service is built from
        // the recorded intent and created here.
        service = Robolectric.buildService(FloatingWindowIcon.class, shadowOf(app).getNextStartedService()).create();
    }

    /**
     * Sends one raw event with zero times and no meta state, which is enough for the icon's touch
     * handling.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Taps the icon and gives the panel it opens. */
    private static View openPanel() {
        // A down and an up at the same point count as a tap, not a drag, so the panel opens. The
        // panel is found by searching the window manager's attached views for the one holding the
        // coincidence counter. The method gives null if no such view was added.
        View head = FloatingWindowIcon.getChatHead();
        touch(head, MotionEvent.ACTION_DOWN, 10, 10);
        touch(head, MotionEvent.ACTION_UP, 10, 10);
        AppTestSupport.idle(200);
        ShadowWindowManagerImpl windowManager = Shadow.extract(FloatingWindowIcon.getWindowManager());
        for (View view : windowManager.getViews()) {
            if (view.findViewById(R.id.coincidences_fw) != null) {
                return view;
            }
        }
        return null;
    }

    private static String coincidences(View panel) {
        return ((TextView) panel.findViewById(R.id.coincidences_fw)).getText().toString();
    }

    @Test
    public void theIconOpensATrackerPanelThatRegistersAndUndoes() {
        switchOn();
        View head = FloatingWindowIcon.getChatHead();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) head.getLayoutParams();
        assertEquals(30, params.x);
        assertEquals(40, params.y);
        assertEquals(120, params.width);
        assertEquals(0.7f, head.getAlpha(), 0.001f);

        View panel = openPanel();
        // Before any chest is registered every one of the 240 positions is still possible.
        assertEquals("240 coincidences", coincidences(panel));
        click(panel.findViewById(R.id.imageViewMagical_fw));
        // Each registration narrows the matches: magic leaves 15, a following silver 8, and undo
        // drops the silver to return to 15.
        assertEquals("15 coincidences", coincidences(panel));
        click(panel.findViewById(R.id.plusSilver_fw));
        assertEquals("8 coincidences", coincidences(panel));
        click(panel.findViewById(R.id.buttonUndo_fw));
        assertEquals("15 coincidences", coincidences(panel));
        click(panel.findViewById(R.id.imageViewGiant_fw));
        assertEquals("1 coincidence", coincidences(panel));
        // A giant after the magic leaves a single match. The tracker then stores it as the last
        // chest, 87.
        assertEquals(87, AppTestSupport.prefs().getInt("SETTINGS_CHEST_ID", -1));

        // An info tooltip floats over the panel instead of growing it.
        int height = panel.getHeight();
        click(panel.findViewById(R.id.infoUpcomingChest_fw));
        assertNotNull(findText(panel, "These are your next chests"));
        assertEquals(height, panel.getHeight());

        // Dragged, then switched off: the place is kept and the window goes.
        touch(head, MotionEvent.ACTION_DOWN, 10, 10);
        touch(head, MotionEvent.ACTION_MOVE, 60, 70);
        touch(head, MotionEvent.ACTION_UP, 60, 70);
        click(activity.findViewById(R.id.switch1));
        // Switching off only asks the service to stop; the test destroys it so the windows are
        // removed and the place is saved before the checks.
        service.destroy();
        assertEquals(80, AppTestSupport.prefs().getInt("SETTINGS_FLOATING_WIDGET_X", 0));
        assertEquals(100, AppTestSupport.prefs().getInt("SETTINGS_FLOATING_WIDGET_Y", 0));
        assertFalse(head.isAttachedToWindow());
        assertFalse(panel.isAttachedToWindow());
    }

    @Test
    public void thePanelOffersOnlyTheChestsThatCanComeNext() {
        // A known position (85): only the next chest's type (86, magic).
        AppTestSupport.prefs().edit().putInt("SETTINGS_CHEST_ID", 85).commit();
        switchOn();
        View panel = openPanel();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.imageViewMagical_fw).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.imageViewSilver_fw).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.imageViewGolden_fw).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.plusGiant_fw).getVisibility());

        // Registering it moves the position on and offers the chest after it (87, giant).
        click(panel.findViewById(R.id.plusMagical_fw));
        assertEquals(86, AppTestSupport.prefs().getInt("SETTINGS_CHEST_ID", -1));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.imageViewGiant_fw).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.imageViewMagical_fw).getVisibility());
    }
}
