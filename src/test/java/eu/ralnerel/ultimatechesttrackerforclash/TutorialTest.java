/*
 * Robolectric tests drive MainActivity's first-run tutorial down its cycle path, its stats path
 * and its skip option. Each test starts from AppTestSupport.fresh() and a newly started
 * MainActivity. It picks a path in the first tooltip, then walks the steps: it checks that each
 * step's text is showing and taps its Next button. Along the way it checks the side effects a step
 * causes: the chest position dialog and the saved prefs, the closing dialog's intents, the decks
 * screen opened by skipping, and a player loaded from a local GameApiServer.
 */
package eu.ralnerel.ultimatechesttrackerforclash;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import eu.ralnerel.ultimatechesttrackerforclash.activities.ActivityAdDecks;
import gameapi.GameApiServer;

import static eu.ralnerel.ultimatechesttrackerforclash.AppTestSupport.click;
import static eu.ralnerel.ultimatechesttrackerforclash.AppTestSupport.findText;
import static eu.ralnerel.ultimatechesttrackerforclash.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    private MainActivity activity;
    /**
     * This is the decor view, not the content view, because the tooltips are added to the anchor's
     * root view; their Next and Skip buttons and their text can only be found from here.
     */
    private View root;

    @Before
    public void setUp() {
        AppTestSupport.fresh();
        activity = AppTestSupport.start();
        root = activity.getWindow().getDecorView();
        AppTestSupport.idle(7000);
    }

    /** Chooses Cycle or Stats in the first-run tooltip and confirms. */
    private void choose(int button) {
        click(root.findViewById(button));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** The step that shows now must be this one; then its Next is tapped. */
    private void next(int text) {
        assertNotNull(findText(root, activity.getString(text)));
        click(root.findViewById(R.id.btnNext));
    }

    @Test
    public void cyclePathStepsFromRotationThroughTrackerToSettingsEnd() {
        choose(R.id.btn_cycle);
        next(R.string.wt_1);
        next(R.string.wt_1_1);
        next(R.string.wt_2);

        AlertDialog position = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = position.findViewById(R.id.inputChestID_);
        // A position of 240 is refused: the dialog must stay open with its error line visible. A
        // position of 5 is then accepted, closes the dialog and is stored under SETTINGS_CHEST_ID.
        input.setText("240");
        click(position.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(View.VISIBLE, position.findViewById(R.id.textViewError_input).getVisibility());
        assertTrue(position.isShowing());
        input.setText("5");
        click(position.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(position.isShowing());
        assertEquals(5, prefs().getInt("SETTINGS_CHEST_ID", -1));

        next(R.string.wt_3);
        next(R.string.info_upcoming1);
        next(R.string.wt_4);
        next(R.string.wt_last_chest_1);
        next(R.string.wt_5);
        next(R.string.wt_6);

        next(R.string.wt_7);
        next(R.string.wt_8);
        // By the wt_8 step the Skip button is gone, so the last steps can only be finished.
        assertNull(findText(root, activity.getString(R.string.ui_skip)));
        next(R.string.wt_9);
        // Finishing the last step both stores SETTINGS_CREATED and clears the static firstRun
        // flag.
        assertTrue(prefs().getBoolean("SETTINGS_CREATED", false));
        assertFalse(MainActivity.firstRun);

        // In the closing dialog, the positive button must open the app's store page and the
        // neutral button must start a mail intent.
        click(findText(root, activity.getString(R.string.swipe_right_drawer)));
        AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.wt_finish_dialog_title), shadowOf(end).getTitle().toString());
        click(end.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        click(end.getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        // Without a mail app the feedback button says so.
        shadowOf(activity.getApplication()).checkActivities(true);
        // Robolectric now throws ActivityNotFoundException for an intent that nothing resolves.
        // The click must therefore end in the error_no_app toast rather than a crash.
        click(end.getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals(activity.getString(R.string.error_no_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skipAsksThenEndsTheFirstRunAndOpensTheDecks() {
        choose(R.id.btn_cycle);
        click(root.findViewById(R.id.btnSkip));
        // Declining the prompt keeps the tutorial at wt_1 and starts no activity.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertNotNull(findText(root, activity.getString(R.string.wt_1)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(root.findViewById(R.id.btnSkip));
        // Confirming removes the tooltip (no Next button is left) and starts ActivityAdDecks,
        // whose close button must finish it.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertNull(root.findViewById(R.id.btnNext));
        Intent decks = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityAdDecks.class.getName(), decks.getComponent().getClassName());
        ActivityAdDecks screen = Robolectric.buildActivity(ActivityAdDecks.class, decks).setup().get();
        click(screen.findViewById(R.id.btn_close_ad_decks));
        assertTrue(screen.isFinishing());

        // A second start must show the normal screen, which has buttonRegister, with no tooltip
        // and with firstRun still false.
        MainActivity next = AppTestSupport.start();
        assertFalse(MainActivity.firstRun);
        assertNotNull(next.findViewById(R.id.buttonRegister));
        assertNull(next.getWindow().getDecorView().findViewById(R.id.btnNext));
    }

    @Test
    public void statsPathStepsThroughThePlayerScreenToSettings() throws Exception {
        // Port 0 takes any free port, and useAsApi points the app's player API and key URL at it
        // through system properties.
        GameApiServer server = GameApiServer.start(0).useAsApi();
        try {
            choose(R.id.btn_stats);
            ((EditText) activity.findViewById(R.id.input_player_tag)).setText("2PP");
            click(activity.findViewById(R.id.btn_load_player));
            // This idle runs before the server stops, so the player load can be answered by it.
            AppTestSupport.idle(1000);
        } finally {
            server.stop();
        }
        next(R.string.wt_stats_2);
        next(R.string.wt_stats_3);
        next(R.string.wt_stats_4_1);
        next(R.string.wt_stats_5);
        next(R.string.wt_stats_6);
        // This step is an invisible spot over the right arrow: tapping it turns the list.
        click((View) root.findViewById(R.id.layout_tooltip).getParent());
        next(R.string.wt_stats_7);
        // After wt_stats_7 the stats path joins the cycle path's later steps at wt_7.
        assertNotNull(findText(root, activity.getString(R.string.wt_7)));
    }
}
