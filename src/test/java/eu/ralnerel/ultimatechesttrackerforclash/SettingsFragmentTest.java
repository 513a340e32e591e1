/*
 * Robolectric tests of the settings screen, reached from MainActivity started in CYCLE mode with
 * selectFragment(3) and a 500 ms idle. The first test covers several steps in order. The update
 * check and the help popup come first. Then the floating-window switch starts FloatingWindowIcon,
 * and the size and alpha sliders resize the icon and store their values. The switch is then turned
 * off, and the tracking-method tooltip moves to the stats screen. The second test covers missing
 * overlay permission: the switch asks for it and stays off, then turns on once when the permission
 * result comes back. State is read back through AppTestSupport.prefs() and the static
 * FloatingWindowIcon.getChatHead().
 */
package eu.ralnerel.ultimatechesttrackerforclash;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import eu.ralnerel.ultimatechesttrackerforclash.activities.HelpPopup;
import eu.ralnerel.ultimatechesttrackerforclash.fragments.StatsFragment;

import static eu.ralnerel.ultimatechesttrackerforclash.AppTestSupport.click;
import static eu.ralnerel.ultimatechesttrackerforclash.AppTestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        AppTestSupport.fresh();
        activity = AppTestSupport.startWith("CYCLE");
        activity.selectFragment(3);
        // The idle lets the fragment change run before findViewById is used in the tests.
        AppTestSupport.idle(500);
    }

    @Test
    public void settingsCheckHelpFloatingWindowAndTrackingMethod() {
        Application app = RuntimeEnvironment.getApplication();
        // Check for updates: the store answers that there is no newer version.
        click(activity.findViewById(R.id.checkUpdates));
        assertEquals("No newer version is available.", ShadowToast.getTextOfLatestToast());

        // Help opens its popup, whose button closes it.
        click(activity.findViewById(R.id.help));
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpPopup.class.getName(), help.getComponent().getClassName());
        // The popup is built from the intent MainActivity started, so it gets whatever extras that
        // intent carries.
        Activity popup = Robolectric.buildActivity(HelpPopup.class, help).setup().get();
        click(popup.findViewById(R.id.btn_close_help));
        assertTrue(popup.isFinishing());

        // The floating window: on starts the service and shows the sliders.
        ShadowSettings.setCanDrawOverlays(true);
        SwitchCompat fwSwitch = (SwitchCompat) activity.findViewById(R.id.switch1);
        click(fwSwitch);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatingWindowIcon.class.getName(), started.getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.resizeFw).getVisibility());
        // Robolectric only records startService. Here the service is built from that intent and
        // created, and after that the static chat head exists and is attached.
        ServiceController<FloatingWindowIcon> service = Robolectric.buildService(FloatingWindowIcon.class, started).create();
        RelativeLayout head = FloatingWindowIcon.getChatHead();
        assertTrue(head.isAttachedToWindow());

        // The sliders resize and fade the icon, and are stored.
        ((SeekBar) activity.findViewById(R.id.seekBarSize)).setProgress(200);
        ((SeekBar) activity.findViewById(R.id.seekBarAlpha)).setProgress(5);
        assertEquals(200, head.getLayoutParams().width);
        assertEquals(0.5f, head.getAlpha(), 0.001f);
        assertEquals(200, AppTestSupport.prefs().getInt("SETTINGS_FLOATING_WIDGET_SIZE", 0));
        assertEquals(5, AppTestSupport.prefs().getInt("SETTINGS_FLOATING_WIDGET_ALPHA", 0));

        // Off stops the service and hides the sliders.
        click(fwSwitch);
        assertEquals(FloatingWindowIcon.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.resizeFw).getVisibility());
        // The shadow only records the stop request, so the created service is destroyed here by
        // hand.
        service.destroy();

        // The tracking method: the label shows the stored choice; the tooltip's Stats, once
        // confirmed, switches to the stats screen.
        View label = activity.findViewById(R.id.textTrackingMethod);
        assertNotNull(findText(label, "Chest cycle"));
        click(label);
        // The tooltip's Stats button is searched for from the window's decor view, not from the
        // fragment's layout.
        click(activity.getWindow().getDecorView().findViewById(R.id.btn_stats));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof StatsFragment);
        // The choice is stored as "STATS", the same value AppTestSupport.startWith takes to pick
        // the start screen.
        assertEquals("STATS", AppTestSupport.prefs().getString("CYCLE_OR_STATS", ""));
    }

    @Test
    public void withoutOverlayPermissionTheSwitchAsksAndStaysOff() {
        ShadowSettings.setCanDrawOverlays(false);
        SwitchCompat fwSwitch = (SwitchCompat) activity.findViewById(R.id.switch1);
        click(fwSwitch);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertFalse(fwSwitch.isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fw_noperm).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.resizeFw).getVisibility());
        Application app = RuntimeEnvironment.getApplication();
        assertNull(shadowOf(app).getNextStartedService());

        // Granted in the system screen: the window starts once, the switch turns on.
        ShadowSettings.setCanDrawOverlays(true);
        // The permission flag is set first, so the check made when the result returns sees it
        // granted.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
        AppTestSupport.idle(500);
        assertTrue(fwSwitch.isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.fw_noperm).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.resizeFw).getVisibility());
        assertNotNull(shadowOf(app).getNextStartedService());
        // A second null poll proves the service was started exactly once.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
