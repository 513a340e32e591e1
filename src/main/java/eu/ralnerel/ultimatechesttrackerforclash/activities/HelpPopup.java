/*
 * Shows the help layout as a popup sized to its content, with a close button that animates on
 * press and finishes the activity.
 */
package eu.ralnerel.ultimatechesttrackerforclash.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import eu.ralnerel.ultimatechesttrackerforclash.R;
import eu.ralnerel.ultimatechesttrackerforclash.utils.ChestUtils;

/**
 * Popup with the help text, opened from the settings.
 */
public class HelpPopup extends Activity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_help);
        // Sizes the window to its content in both directions.
        getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        ImageView btnClose = (ImageView) findViewById(R.id.btn_close_help);
        ChestUtils.addPressAnimation(btnClose);
        btnClose.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
