package eu.ralnerel.ultimatechesttrackerforclash.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.a.a.c_2;

import eu.ralnerel.ultimatechesttrackerforclash.R;

public class SplashScreenActivity extends Activity {
    private static SplashScreenActivity instance;

    /**
     * Left empty so the back key cannot leave the splash screen.
     */
    public void onBackPressed() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.splashscreen);
        c_2.a(this).a(Integer.valueOf(R.drawable.background_ucrct)).a((ImageView) findViewById(R.id.img_bg_splash));
    }
}
