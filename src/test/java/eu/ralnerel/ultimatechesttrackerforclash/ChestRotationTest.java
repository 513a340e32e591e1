/*
 * Checks the chest rotation list opened from the drawer. It must list the whole 240-chest cycle
 * and scroll to the stored last chest, marking it "(last)". The forward button's dialog jumps to a
 * typed position, the compass returns to the last chest, and the info button opens
 * InfoTrackerActivity. The helper sets the shared main field, which the tests then use to find the
 * toolbar buttons.
 */
package eu.ralnerel.ultimatechesttrackerforclash;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import eu.ralnerel.ultimatechesttrackerforclash.activities.InfoTrackerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chest rotation (jobs.md 4), opened from the drawer of a started MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ChestRotationTest {

    /**
     * Set by openRotation and read by the tests to reach the rotation screen's buttons and its
     * started activities.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        AppTestSupport.fresh();
    }

    /**
     * Opens the rotation screen through the drawer's menu action instead of tapping the drawer. It
     * idles 500 ms so the fragment is attached and the list is laid out before it is looked up.
     */
    private ListView openRotation() {
        main = AppTestSupport.startWith("CYCLE");
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_rotation, 0);
        AppTestSupport.idle(500);
        return main.findViewById(R.id.chests_rotation);
    }

    /**
     * Types a position into the jump dialog and presses OK; the dialog is reused across calls, so
     * each call replaces the previous text.
     */
    private void jump(AlertDialog dialog, String position) {
        ((EditText) dialog.findViewById(R.id.inputPos)).setText(position);
        AppTestSupport.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void rotationMarksTheLastChestJumpsAndFindsIt() {
        AppTestSupport.prefs().edit().putInt("SETTINGS_CHEST_ID", 200).commit();
        ListView list = openRotation();
        // One row per position of the 240-chest cycle, 0 to 239.
        assertEquals(240, list.getCount());
        assertEquals(200, list.getFirstVisiblePosition());
        assertEquals("#200 - silver chest (last)", ((TextView) list.getChildAt(0).findViewById(R.id.chest_message)).getText().toString());

        AppTestSupport.click(main.findViewById(R.id.imageView_forward));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // 250 lies past the last position, 239, so it is refused with a toast and the dialog stays
        // open for another try.
        jump(dialog, "250");
        assertEquals(main.getString(R.string.invalid_position), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Clearing the toast record makes sure the next assertion sees a new toast, not the one
        // left from the previous refusal.
        ShadowToast.reset();
        // An empty entry is refused the same way as an out-of-range number.
        jump(dialog, "");
        assertEquals(main.getString(R.string.invalid_position), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // A valid position closes the dialog and scrolls the list so position 12 is the first
        // visible row.
        jump(dialog, "12");
        assertEquals("Done!", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals(12, list.getFirstVisiblePosition());

        // The compass scrolls back to the stored last chest, 200, even after the jump moved the
        // list elsewhere.
        AppTestSupport.click(main.findViewById(R.id.imageView_compass));
        assertEquals(200, list.getFirstVisiblePosition());
        AppTestSupport.click(main.findViewById(R.id.imageView_info));
        assertEquals(InfoTrackerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void compassSaysWhenThePositionIsUnknown() {
        ListView list = openRotation();
        // Without a stored chest id the list opens at position 0 and no row carries the "(last)"
        // mark.
        assertEquals("#0 - silver chest", ((TextView) list.getChildAt(0).findViewById(R.id.chest_message)).getText().toString());
        AppTestSupport.click(main.findViewById(R.id.imageView_compass));
        assertEquals(main.getString(R.string.unknown_position), ShadowToast.getTextOfLatestToast());
    }
}
