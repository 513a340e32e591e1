/*
 * Shows a fixed layout of explanation. Its only control is the close button, which animates when
 * pressed and finishes the activity.
 */
package eu.ralnerel.ultimatechesttrackerforclash.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import eu.ralnerel.ultimatechesttrackerforclash.R;
import eu.ralnerel.ultimatechesttrackerforclash.utils.ChestUtils;

/**
 * Explains the chest cycle and how the tracker finds a place in it. Opened by the info button of
 * the chest rotation.
 */
public class InfoTrackerActivity extends Activity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_tracker);

        ImageView btnClose = (ImageView) findViewById(R.id.btn_close_info_tracker);
        ChestUtils.addPressAnimation(btnClose);
        btnClose.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Finishing returns to the activity below, where the chest rotation was shown.
                finish();
            }
        });
    }
}
