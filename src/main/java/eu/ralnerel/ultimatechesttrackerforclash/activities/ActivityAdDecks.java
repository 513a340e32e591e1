/*
 * Shows a fixed layout and nothing else. Its close button animates when pressed and finishes the
 * activity, returning to the screen that started it.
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
 * Shown once the tutorial is skipped: a few words on getting started.
 */
public class ActivityAdDecks extends Activity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_decks);

        ImageView btnClose = (ImageView) findViewById(R.id.btn_close_ad_decks);
        ChestUtils.addPressAnimation(btnClose);
        btnClose.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Finishing is all the button does; nothing is stored.
                finish();
            }
        });
    }
}
