/*
 * Shows a small popup for the account type held in the static accountType field, which must be set
 * before this activity is created. Offline, the popup shows a connection toast and closes. Online,
 * Instagram reveals an area whose button opens Instagram, while Facebook and Google show an
 * "unavailable" toast and close. The static instance is kept so the Instagram button's listener
 * can pass this activity to ChestUtils.openInstagram.
 */
package eu.ralnerel.ultimatechesttrackerforclash.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.ralnerel.ultimatechesttrackerforclash.R;
import eu.ralnerel.ultimatechesttrackerforclash.utils.ChestUtils;

public class PopupAccount extends Activity {
    public static AccountType accountType;
    private static PopupAccount instance;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_account);
        instance = this;
        // Sizing the window to its content makes the activity look like a popup, not a full
        // screen.
        getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        ImageView btnClose = (ImageView) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        View instagramView = findViewById(R.id.area_instagram);
        if (ChestUtils.isOnline(this)) {
            String message = null;
            // Only the FACEBOOK and GOOGLE cases leave the switch with a message. INSTAGRAM and
            // default return early, so the popup stays open.
            switch (accountType) {
                case FACEBOOK:
                    message = "Facebook currently unavailable!";
                    break;
                case GOOGLE:
                    message = "Google currently unavailable!";
                    break;
                case INSTAGRAM:
                    instagramView.setVisibility(View.VISIBLE);
                    TextView instagramButton = (TextView) this.findViewById(R.id.instagram_bt);
                    ChestUtils.addPressAnimation(instagramButton);
                    instagramButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChestUtils.openInstagram(instance);
                        }
                    });
                    // Returning here skips the toast and finish below, which keeps the Instagram
                    // area on screen.
                    return;
                default:
                    return;
            }

            ChestUtils.showToast(this, message);
            finish();
            return;
        }
        // Reached only when ChestUtils.isOnline reports no connection. The popup closes and the
        // connection-failed string is shown as a toast.
        finish();
        ChestUtils.showToast(this, getString(R.string.internet_connection_failed));
    }

    public enum AccountType {
        FACEBOOK, GOOGLE, INSTAGRAM
    }
}
