/*
 * Tests of the stats screen, run from MainActivity started with STATS. Each test gets fresh
 * storage and its own GameApiServer on a free port, and tearDown stops whichever server is
 * current. The static helpers drive the UI. load types a tag and taps load. upcoming reads the
 * chest strip as "drawable label, " pieces. setUpdated backdates the stored record through
 * PlayerStatsDao. pullToRefresh fakes a swipe. popup builds the activity that the last tap
 * started. addTag goes through the tag manager's dialog. The tests cover tag checks and request
 * errors, stored-record handling, the chest strip toggles and reset, the profile popup, and the
 * tag manager's five-tag limit.
 */
package eu.ralnerel.ultimatechesttrackerforclash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Date;

import eu.ralnerel.ultimatechesttrackerforclash.activities.PopupManagerTags;
import eu.ralnerel.ultimatechesttrackerforclash.activities.PopupPlayerProfile;
import eu.ralnerel.ultimatechesttrackerforclash.model.PlayerLocal;
import eu.ralnerel.ultimatechesttrackerforclash.utils.PlayerStatsDao;
import gameapi.GameApiServer;

import static eu.ralnerel.ultimatechesttrackerforclash.AppTestSupport.click;
import static eu.ralnerel.ultimatechesttrackerforclash.AppTestSupport.findText;
import static eu.ralnerel.ultimatechesttrackerforclash.AppTestSupport.shownDrawable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 6 to 9 from a started MainActivity with STATS chosen and the game API stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsFragmentTest {

    private GameApiServer server;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.fresh();
        // The field is reassigned, not final, because one test stops this server and starts
        // another.
        server = GameApiServer.start(0).useAsApi();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Types a tag into the first-player screen and taps load. */
    static void load(MainActivity activity, String tag) {
        ((EditText) activity.findViewById(R.id.input_player_tag)).setText(tag);
        click(activity.findViewById(R.id.btn_load_player));
    }

    /**
     * Reads a TextView's text by id from any activity, the main screen or a popup.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The upcoming chests shown: each icon's drawable and label. */
    static String upcoming(MainActivity activity) throws InterruptedException {
        StringBuilder shown = new StringBuilder();
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.layout_next_ordered);
        // Each child of layout_next_ordered is a row. Each chest view in a row holds its icon at
        // index 0 and its label at index 1.
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                ViewGroup chest = (ViewGroup) row.getChildAt(c);
                // shownDrawable returns whichever of the listed drawables the icon shows, and
                // getResourceEntryName turns it into its name. A giant chest labelled "(4)"
                // becomes "chest_giant (4), ".
                int id = shownDrawable((ImageView) chest.getChildAt(0), R.drawable.chest_silver, R.drawable.chest_gold,
                        R.drawable.chest_giant, R.drawable.chest_magic, R.drawable.chest_super, R.drawable.chest_legendary, R.drawable.chest_epic);
                shown.append(activity.getResources().getResourceEntryName(id)).append(' ')
                        .append(((TextView) chest.getChildAt(1)).getText()).append(", ");
            }
        }
        return shown.toString();
    }

    /** Stores the player as last updated so many minutes ago. */
    static void setUpdated(Activity activity, String tag, int minutesAgo) {
        PlayerStatsDao dao = new PlayerStatsDao(activity);
        dao.open();
        PlayerLocal player = dao.findPlayer(tag);
        // For 9 minutes the date is 540,000 ms plus 5,000 ms before now, so it falls inside the
        // ninth minute and not on its edge, and the label reads "Updated 9 minutes ago".
        player.setDateUpdated(new Date(new Date().getTime() - minutesAgo * 60000L - 5000));
        dao.update(player, tag);
        dao.close();
    }

    /** Pulls the screen down. Robolectric draws nothing, so the spinner's animation end is called as a draw would. */
    static void pullToRefresh(MainActivity activity) throws Exception {
        ViewGroup swipe = (ViewGroup) activity.findViewById(R.id.swipe_refresh);
        // Each pair is an action and a y position: down at 0, a move to 50, then up at 600. The up
        // event lands far enough down for the layout to take the pull as a refresh.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_UP, 600}};
        for (int[] move : moves) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 0, move[1], 0));
        }
        // View.onAnimationEnd is protected, so it is reached by reflection and called on every
        // child of the refresh layout.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            animationEnd.invoke(swipe.getChildAt(i));
        }
        AppTestSupport.idle(200);
    }

    /** The popup that the last tap started, created and shown. */
    static <T extends Activity> T popup(MainActivity activity, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call needs
        // exactly one tap before it that started an activity. The built popup gets that intent's
        // extras.
        T popup = Robolectric.buildActivity(type, shadowOf(activity).getNextStartedActivity()).setup().get();
        AppTestSupport.idle(200);
        return popup;
    }

    /** Types a tag into the tag manager's add dialog and taps OK. */
    static AlertDialog addTag(MainActivity activity, String tag) {
        click(activity.findViewById(R.id.btn_edit_player));
        click(popup(activity, PopupManagerTags.class).findViewById(R.id.areaAddTag));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.input_tag)).setText(tag);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The dialog is returned so that a caller can check its error view and retry on the same
        // dialog, as the "#xyz" case does.
        return dialog;
    }

    @Test
    public void loadsAPlayerAfterRefusingABadTagNoAnswerAndAnUnknownTag() throws Exception {
        MainActivity activity = AppTestSupport.startWith("STATS");
        EditText input = (EditText) activity.findViewById(R.id.input_player_tag);

        // "#abc" is refused before any request and shown as an error on the field.
        load(activity, "#abc");
        assertEquals("Invalid player tag", String.valueOf(input.getError()));

        // With the server stopped, a well-formed tag gives the request-failed toast, not "Player
        // not found".
        server.stop();
        load(activity, "#2PP");
        assertEquals("Request failed. Please try again later.", ShadowToast.getTextOfLatestToast());

        // The new server is on a new free port, so useAsApi is needed again to point the app at
        // it.
        server = GameApiServer.start(0).useAsApi();
        load(activity, "#2PPQ");
        assertEquals("Player not found", ShadowToast.getTextOfLatestToast());

        // Lowercase with a leading '#' loads the same player that is stored under "2PP" below, so
        // tags are normalised before lookup and storage.
        load(activity, "#2pp");
        assertEquals("Ada", text(activity, R.id.txt_player_stats));
        assertEquals("6", text(activity, R.id.txt_player_level));
        assertEquals(5, upcoming(activity).split(", ").length);

        // A later start shows the stored player at once.
        assertEquals("Ada", text(AppTestSupport.startWith("STATS"), R.id.txt_player_stats));

        // A stored record without its giant and magical counts is dropped, and the cycle kept.
        String pattern = AppTestSupport.prefs().getString("SETTINGS_CHESTS_PATTERN", null);
        int chestId = AppTestSupport.prefs().getInt("SETTINGS_CHEST_ID", -1);
        PlayerStatsDao dao = new PlayerStatsDao(activity);
        dao.open();
        PlayerLocal player = dao.findPlayer("2PP");
        // The stored chests JSON is replaced by one without the giant and magical counts.
        player.setJsonChests("{\"superMagical\":5}");
        dao.update(player, "2PP");
        dao.close();
        activity = AppTestSupport.startWith("STATS");
        // The visible tag input shows the damaged record was dropped and the first-player screen
        // came back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.input_player_tag).getVisibility());
        assertEquals(pattern, AppTestSupport.prefs().getString("SETTINGS_CHESTS_PATTERN", null));
        assertEquals(chestId, AppTestSupport.prefs().getInt("SETTINGS_CHEST_ID", -1));
    }

    @Test
    public void statsScreenCyclesTogglesKeepsRecentDataAndResets() throws Exception {
        MainActivity activity = AppTestSupport.startWith("STATS");
        load(activity, "8L9QGR");
        View root = activity.getWindow().getDecorView();
        // The normal strip is kept, so each toggle below can be checked against it.
        String regular = upcoming(activity);

        // Register changes the shown chests, and remove must bring back exactly the first strip.
        click(activity.findViewById(R.id.btn_register));
        assertNotEquals(regular, upcoming(activity));
        click(activity.findViewById(R.id.btn_remove));
        assertEquals(regular, upcoming(activity));

        // The toggle redraws from the store, which now holds a date 9 minutes old.
        setUpdated(activity, "8L9QGR", 9);
        click(activity.findViewById(R.id.rightBtnUpcoming));
        assertEquals("Upcoming special chests", text(activity, R.id.txt_next_chests));
        // Each special chest shows its distance in parentheses, except the legendary one, whose
        // label is "2000\nTrophies".
        assertEquals("chest_giant (4), chest_magic (7), chest_super (96), chest_epic (170), chest_legendary 2000\nTrophies, ",
                upcoming(activity));
        // After the pull, the label still reports the backdated nine minutes.
        pullToRefresh(activity);
        assertEquals("Updated 9 minutes ago", text(activity, R.id.txt_last_updated));

        click(activity.findViewById(R.id.img_next_chest));
        // The position and info texts are searched for across the whole decor view, not only the
        // fragment's layout.
        assertNotNull(findText(root, "Position: #"));
        click(activity.findViewById(R.id.btn_info_upcoming));
        assertNotNull(findText(root, "These are your special chests"));

        click(activity.findViewById(R.id.layout_reset_stats));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming the reset clears every preference, then starts MainActivity again.
        assertTrue(AppTestSupport.prefs().getAll().isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profilePopupShowsTheFigures() {
        MainActivity activity = AppTestSupport.startWith("STATS");
        load(activity, "YVJ2CU");
        click(activity.findViewById(R.id.layout_player_name));
        PopupPlayerProfile profile = popup(activity, PopupPlayerProfile.class);

        assertEquals("Cleo", text(profile, R.id.twPlayerName));
        // Numbers use grouping commas. The win rate counts draws: 2950 / (2950 + 2210 + 64) = 2950
        // / 5224 ≈ 0.5647, shown as 56.5%.
        assertEquals("4,210", text(profile, R.id.twTrophies));
        assertEquals("2,950 / 2,210 / 64", text(profile, R.id.twWinsLossesDraws));
        assertEquals("56.5%", text(profile, R.id.twWinRate));
        // getCreatedFromResId gives the drawable resource the league icon was made from.
        assertEquals(R.drawable.league2, shadowOf(((ImageView) profile.findViewById(R.id.iwLeague)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tagManagerAddsChoosesRemovesAndStopsAtFive() {
        MainActivity activity = AppTestSupport.startWith("STATS");
        load(activity, "2PP");

        // An unknown tag leaves the shown player and the chosen arena as they were.
        AppTestSupport.prefs().edit().putInt("SETTINGS_ARENA_NUMBER", 3).commit();
        addTag(activity, "2PPQ");
        assertEquals("Player not found", ShadowToast.getTextOfLatestToast());
        assertEquals(3, AppTestSupport.prefs().getInt("SETTINGS_ARENA_NUMBER", 0));

        // "#xyz" shows the dialog's inline error and leaves it open, so the same dialog then
        // accepts "#8l9qgr" in lowercase.
        AlertDialog dialog = addTag(activity, "#xyz");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.input_tag_error).getVisibility());
        ((EditText) dialog.findViewById(R.id.input_tag)).setText("#8l9qgr");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Bram", text(activity, R.id.txt_player_stats));

        click(activity.findViewById(R.id.btn_edit_player));
        PopupManagerTags manager = popup(activity, PopupManagerTags.class);
        // Tapping a row found by its player name picks that player and closes the manager.
        click(findText(manager.findViewById(R.id.lvTags), "Ada"));
        assertTrue(manager.isFinishing());
        assertEquals("Ada", text(activity, R.id.txt_player_stats));

        click(activity.findViewById(R.id.btn_edit_player));
        manager = popup(activity, PopupManagerTags.class);
        View tags = manager.findViewById(R.id.lvTags);
        // The remove button is found in the row that holds "Bram", by going up from the name to
        // its parent.
        click(((View) findText(tags, "Bram").getParent()).findViewById(R.id.btnRemoveTag));
        assertNull(findText(tags, "Bram"));
        assertNotNull(findText(tags, "Ada"));

        // After Bram is removed only Ada is left, so these four make five tags. The last one added
        // is shown, and at five the add area is hidden.
        for (String tag : new String[]{"8L9QGR", "YVJ2CU", "QRG08", "LUC2J9"}) {
            addTag(activity, tag);
        }
        assertEquals("Emil", text(activity, R.id.txt_player_stats));
        click(activity.findViewById(R.id.btn_edit_player));
        assertEquals(View.GONE, popup(activity, PopupManagerTags.class).findViewById(R.id.areaAddTag).getVisibility());
    }
}
