/*
 * Splash screen that loads its background drawable into the image view through Glide, ignores the
 * back button, and keeps a static reference to itself in instance.
 */
package eu.ralnerel.ultimatechesttrackerforclash.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import eu.ralnerel.ultimatechesttrackerforclash.R;

public class SplashScreenActivity extends Activity {
    private static SplashScreenActivity instance;

    /**
     * Empty body, so pressing back does not close the splash screen.
     */
    public void onBackPressed() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.splashscreen);
        Glide.with(this).load(R.drawable.background_ucrct).into((ImageView) findViewById(R.id.img_bg_splash));
    }
}
