package eu.ralnerel.ultimatechesttrackerforclash;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import eu.ralnerel.ultimatechesttrackerforclash.activities.SplashScreenActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void showsTheSplashBackgroundAndIgnoresBack() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ImageView background = splash.findViewById(R.id.img_bg_splash);
        assertEquals(R.drawable.background_ucrct, shadowOf(background.getDrawable()).getCreatedFromResId());
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
    }
}
