/*
 * Checks that the splash screen's background bitmap is shown at the ImageView's width, and that
 * pressing back leaves the activity open.
 */
package eu.ralnerel.ultimatechesttrackerforclash;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import eu.ralnerel.ultimatechesttrackerforclash.activities.SplashScreenActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void showsTheSplashBackgroundAndIgnoresBack() throws InterruptedException {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ImageView background = splash.findViewById(R.id.img_bg_splash);
        // Glide crops the background to the view (Robolectric's canvas keeps no colours to tell it by)
        assertEquals(background.getWidth(), AppTestSupport.shownBitmap(background).getWidth());
        // Calling onBackPressed directly and then finding isFinishing false shows that back does
        // not close the splash.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
    }
}
