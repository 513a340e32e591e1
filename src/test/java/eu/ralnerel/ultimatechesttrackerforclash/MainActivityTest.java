package eu.ralnerel.ultimatechesttrackerforclash;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static eu.ralnerel.ultimatechesttrackerforclash.AppTestSupport.findText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.fresh();
    }

    @Test
    public void firstRunPlaysTheSplashThenAsksHowToTrack() {
        MainActivity activity = AppTestSupport.start();
        assertTrue(MainActivity.firstRun);
        View root = activity.getWindow().getDecorView();
        AppTestSupport.idle(7000);
        assertNotNull(findText(root, "How do you want to track"));
        assertNotNull(findText(root, "Cycle"));
        assertNotNull(findText(root, "Stats"));
    }
}
