/*
 * Checks the chest info screen reached from the tracker's last-chest tooltip: it must show the
 * stored last chest's picture, name and description. The screen's arena spinner must write the
 * chosen arena to the settings and show it again on the next opening. Each run starts from
 * AppTestSupport.fresh, so the saved chest id and arena come only from what the test writes.
 */
package eu.ralnerel.ultimatechesttrackerforclash;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import eu.ralnerel.ultimatechesttrackerforclash.activities.ChestClickPopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chest info (jobs.md 5), opened by "more" in the tracker's last-chest tooltip.
 */
@RunWith(RobolectricTestRunner.class)
public class ChestInfoTest {

    @Before
    public void setUp() {
        AppTestSupport.fresh();
    }

    /**
     * Taps the last-chest info icon, then the tooltip's "more" button. The button is looked up
     * from the window's decor view rather than the activity content. Robolectric only records the
     * started activity, so the captured intent is built and set up by hand, and 200 ms of idling
     * lets posted work run before the popup is returned.
     */
    private Activity openInfo(MainActivity main) {
        AppTestSupport.click(main.findViewById(R.id.infoLastChest));
        AppTestSupport.click(main.getWindow().getDecorView().findViewById(R.id.btnMore));
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity popup = Robolectric.buildActivity(ChestClickPopup.class, intent).setup().get();
        AppTestSupport.idle(200);
        return popup;
    }

    @Test
    public void chestInfoShowsTheLastChestAndKeepsTheChosenArena() throws InterruptedException {
        // Position 10 of chests.txt is a magical chest
        AppTestSupport.prefs().edit().putInt("SETTINGS_CHEST_ID", 10).commit();
        MainActivity main = AppTestSupport.startWith("CYCLE");
        Activity popup = openInfo(main);
        assertEquals(R.drawable.chest_magic, shadowOf(((ImageView) popup.findViewById(R.id.img_chest_click)).getDrawable()).getCreatedFromResId());
        // The name is shown upper-cased, so the expected string is the resource upper-cased the
        // same way.
        assertEquals(main.getString(R.string.chest_magical).toUpperCase(), ((TextView) popup.findViewById(R.id.txt_chest_click_name)).getText().toString());
        assertEquals(main.getString(R.string.info_chest_magical), ((TextView) popup.findViewById(R.id.txt_chest_click_description)).getText().toString());
        Spinner arenas = popup.findViewById(R.id.spinner_arena);
        // With no arena stored the spinner starts on its first entry.
        assertEquals(0, arenas.getSelectedItemPosition());
        // The drop-down row for position 4 is built directly from the adapter, so the test reads
        // its label and icon without opening the spinner.
        View row = arenas.getAdapter().getDropDownView(4, null, arenas);
        assertEquals("Arena 5", ((TextView) row.findViewById(R.id.tw_arena)).getText().toString());
        assertEquals(R.drawable.arena5, AppTestSupport.shownDrawable((ImageView) row.findViewById(R.id.iw_arena), R.drawable.arena4, R.drawable.arena5, R.drawable.arena6));
        arenas.setSelection(4);
        AppTestSupport.idle(200);
        // Spinner positions are stored one higher: position 4 is saved as arena number 5.
        assertEquals(5, AppTestSupport.prefs().getInt("SETTINGS_ARENA_NUMBER", -1));
        AppTestSupport.click(popup.findViewById(R.id.btn_close_chest_click));
        assertTrue(popup.isFinishing());

        // A second opening reads arena 5 back and selects position 4, which proves the choice
        // outlived closing the popup.
        Spinner again = openInfo(main).findViewById(R.id.spinner_arena);
        assertEquals(4, again.getSelectedItemPosition());
    }
}
