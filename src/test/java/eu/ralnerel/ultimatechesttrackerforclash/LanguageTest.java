/*
 * Checks the language screen opened from the drawer. Choosing German stores "de", closes the
 * screen and restarts MainActivity, and the restarted activity must use a German configuration and
 * German strings. The up arrow must close the screen without storing anything or restarting. setUp
 * builds the language activity from the intent MainActivity started, and tearDown restores the JVM
 * default locale.
 */
package eu.ralnerel.ultimatechesttrackerforclash;

import android.content.Intent;
import android.support.v7.app.ActionBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import eu.ralnerel.ultimatechesttrackerforclash.activities.LanguageChangeActivity;

import static eu.ralnerel.ultimatechesttrackerforclash.AppTestSupport.click;
import static eu.ralnerel.ultimatechesttrackerforclash.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    /**
     * Captured when the test instance is built so tearDown can restore the JVM-wide default
     * locale; other tests look for English strings.
     */
    private final Locale initial = Locale.getDefault();
    private MainActivity main;
    private LanguageChangeActivity language;

    @Before
    public void setUp() {
        AppTestSupport.fresh();
        main = AppTestSupport.startWith("CYCLE");
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_language, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LanguageChangeActivity.class.getName(), intent.getComponent().getClassName());
        // The captured intent is built by hand because Robolectric only records started
        // activities.
        language = Robolectric.buildActivity(LanguageChangeActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        Locale.setDefault(initial);
    }

    @Test
    public void choosingGermanRestartsTheAppInGerman() {
        click(language.findViewById(R.id.de_layout));
        assertEquals("de", prefs().getString("SETTINGS_LANGUAGE", null));
        assertTrue(language.isFinishing());
        // The restart is started from the original MainActivity, so its shadow holds the intent.
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("de", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Idling lets the first screen fill in before its German coincidence count is looked for.
        AppTestSupport.idle(500);
        assertNotNull(AppTestSupport.findText(restarted.getWindow().getDecorView(), "240 Übereinstimmungen"));
    }

    @Test
    public void upArrowLeavesTheLanguageUnchanged() {
        // The up arrow must be shown on the action bar before the test taps it.
        assertTrue((language.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(language).clickMenuItem(android.R.id.home);
        assertTrue(language.isFinishing());
        assertFalse(prefs().contains("SETTINGS_LANGUAGE"));
        // No restart was started, so the app keeps its current language.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
