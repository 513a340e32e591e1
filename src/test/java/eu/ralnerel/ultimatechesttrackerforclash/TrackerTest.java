/*
 * Drives the cycle tracker of MainActivity started in CYCLE mode. Each registration taps register,
 * builds RegisterChestPopup from the intent that tap started, and taps one chest option. Each
 * registered chest adds to SETTINGS_CHESTS_PATTERN and cuts down the positions that fit. Starting
 * from 240, the counts go 78, 8, 2 and 1, and at 1 the position 238 is written to
 * SETTINGS_CHEST_ID. Other tests check which chest types the popup offers at each stage, undo, and
 * the confirmed reset that clears all preferences.
 */
package eu.ralnerel.ultimatechesttrackerforclash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import eu.ralnerel.ultimatechesttrackerforclash.activities.RegisterChestPopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cycle tracker (jobs.md 2) and its register popup (jobs.md 3), run from a started MainActivity.
 * In chests.txt "g" fits 78 positions, "gi" 8, "gig" 2 and "gigg" only 235..238.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    private MainActivity main;

    @Before
    public void setUp() {
        AppTestSupport.fresh();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Taps register on the tracker and opens the popup it starts. */
    private Activity openRegister() {
        AppTestSupport.click(main.findViewById(R.id.buttonRegister));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The tap only records an intent, so the popup is built from it here and idled to finish
        // laying out.
        Activity popup = Robolectric.buildActivity(RegisterChestPopup.class, intent).setup().get();
        AppTestSupport.idle(100);
        return popup;
    }

    private void register(int optionId) {
        Activity popup = openRegister();
        // The option must be showing. Otherwise the test would tap a type the popup does not
        // offer.
        assertTrue(popup.findViewById(optionId).isShown());
        AppTestSupport.click(popup.findViewById(optionId));
        // isFinishing shows the popup closed itself after recording the chest.
        assertTrue(popup.isFinishing());
    }

    /** Which of silver, gold, giant, magic, super, legendary, epic the popup offers, as 0/1. */
    private String offered(Activity popup) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.silverRegister_p, R.id.goldRegister_p, R.id.giantRegister_p, R.id.magicRegister_p,
                R.id.smcRegister_p, R.id.legRegister_p, R.id.epicRegister_p}) {
            // The digits follow the id order above. For example, "1100111" means silver, gold,
            // super, legendary and epic are offered, but not giant or magic.
            sb.append(popup.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0);
        }
        return sb.toString();
    }

    @Test
    public void registeringChestsNarrowsTheCycleUntilThePositionIsKnown() {
        main = AppTestSupport.startWith("CYCLE");
        // With no pattern stored, all 240 positions count.
        assertEquals("240 coincidences", text(R.id.coincidencesViewNew));
        // 32.50% equals 78 of 240, the number of places a first gold leaves.
        assertEquals("32.50%", text(R.id.textViewC2));
        assertEquals("6.25%", text(R.id.textViewC3));
        ExpandableListView list = main.findViewById(R.id.lvExpHistory);
        assertTrue(list.isGroupExpanded(0));

        register(R.id.goldRegister_p);
        assertEquals("78 coincidences", text(R.id.coincidencesViewNew));
        register(R.id.giantRegister_p);
        assertEquals("8 coincidences", text(R.id.coincidencesViewNew));
        // 75% equals 6 of the 8 places left after gold and giant.
        assertEquals("75%", text(R.id.textViewC1));
        assertEquals("0%", text(R.id.textViewC4));
        assertEquals("Registered chests (2)", list.getExpandableListAdapter().getGroup(0));
        assertTrue(list.isGroupExpanded(0));
        register(R.id.goldRegister_p);
        assertEquals("2 coincidences", text(R.id.coincidencesViewNew));
        register(R.id.goldRegister_p);

        assertEquals("1 coincidence", text(R.id.coincidencesViewNew));
        // Only position 238 fits "gigg", so the chest position is stored and the list of fits is
        // no longer needed.
        assertEquals(238, AppTestSupport.prefs().getInt("SETTINGS_CHEST_ID", -1));
        assertEquals(R.drawable.chest_gold, shadowOf(((ImageView) main.findViewById(R.id.c1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.chest_silver, shadowOf(((ImageView) main.findViewById(R.id.c2)).getDrawable()).getCreatedFromResId());
        assertEquals("7 days (28)", text(R.id.txtNextGiant));
        assertEquals("1 day (5)", text(R.id.txtNextMagical));
        assertEquals(View.VISIBLE, main.findViewById(R.id.nextGiant).getVisibility());
        // Once the position is known, the registered-chest history is hidden.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void registerOffersOnlyTheTypesThatCanComeNext() {
        main = AppTestSupport.startWith("CYCLE");
        assertEquals("1111111", offered(openRegister()));
        // After gold then giant the next chest is a silver (6 of the 8 places) or a gold
        register(R.id.goldRegister_p);
        register(R.id.giantRegister_p);
        assertEquals("1100111", offered(openRegister()));
        // Position 238 is known: 239 is a gold, which takes the position on
        AppTestSupport.prefs().edit().putInt("SETTINGS_CHEST_ID", 238).commit();
        Activity popup = openRegister();
        assertEquals("0100111", offered(popup));
        AppTestSupport.click(popup.findViewById(R.id.goldRegister_p));
        assertEquals(239, AppTestSupport.prefs().getInt("SETTINGS_CHEST_ID", -1));
        // Tapping gold moves the position on to 239 and empties the stored pattern.
        assertEquals("", AppTestSupport.prefs().getString("SETTINGS_CHESTS_PATTERN", null));
    }

    @Test
    public void undoStepsBackAndResetClearsEverything() {
        // Storing "gi" before start makes the tracker open with 8 places and with undo showing.
        AppTestSupport.prefs().edit().putString("SETTINGS_CHESTS_PATTERN", "gi").commit();
        main = AppTestSupport.startWith("CYCLE");
        assertEquals("8 coincidences", text(R.id.coincidencesViewNew));
        View undo = main.findViewById(R.id.buttonUndo);
        assertTrue(undo.isShown());
        AppTestSupport.click(undo);
        // Undo drops the last letter of the pattern, taking "gi" back to "g" and 78 places.
        assertEquals("g", AppTestSupport.prefs().getString("SETTINGS_CHESTS_PATTERN", null));
        assertEquals("78 coincidences", text(R.id.coincidencesViewNew));

        // Once the position is known, undo is not offered
        register(R.id.giantRegister_p);
        register(R.id.goldRegister_p);
        register(R.id.goldRegister_p);
        assertEquals(238, AppTestSupport.prefs().getInt("SETTINGS_CHEST_ID", -1));
        assertEquals("1 coincidence", text(R.id.coincidencesViewNew));
        assertFalse(undo.isShown());

        AppTestSupport.click(main.findViewById(R.id.reset));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The key is still stored while the dialog is open, so nothing is cleared before the
        // confirmation.
        assertTrue(AppTestSupport.prefs().contains("SETTINGS_CHEST_ID"));
        AppTestSupport.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // Confirming clears every preference, finishes this activity and starts MainActivity
        // again.
        assertTrue(AppTestSupport.prefs().getAll().isEmpty());
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
