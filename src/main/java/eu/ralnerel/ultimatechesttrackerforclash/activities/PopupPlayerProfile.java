/*
 * Fills a popup with one player's profile and stats, read from a static Player that setProfile
 * must set before the activity starts. Counts are formatted with the device locale's grouping. The
 * trophies label is recased for the header and the body line. The win rate is derived from wins
 * and total games, and the league icon is set only when a league is known.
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
import eu.ralnerel.ultimatechesttrackerforclash.model.Player;
import eu.ralnerel.ultimatechesttrackerforclash.utils.ChestUtils;

import java.text.NumberFormat;
import java.util.Locale;

public class PopupPlayerProfile extends Activity {
    /**
     * Static, so the caller hands over the player before the activity starts. onCreate reads it
     * without a null check.
     */
    private static Player profile;

    /**
     * Uses the default locale's grouping, so 12345 shows as "12,345" in an English locale.
     */
    private String formatNumber(int number) {
        return NumberFormat.getNumberInstance(Locale.getDefault()).format(number);
    }

    public static void setProfile(Player player) {
        profile = player;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_player_profile);
        getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ((ImageView) findViewById(R.id.outside_fw_playerprofile)).setVisibility(View.GONE);
        ImageView btnClose = (ImageView) findViewById(R.id.btn_close_playerprofile);
        ChestUtils.addPressAnimation(btnClose);

        btnClose.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        String trophiesString = getString(R.string.trophies);
        // Capitalizes only the first letter, so "TROPHIES" becomes "Trophies". The header then
        // shows the all-caps form. An empty string resource would throw here.
        trophiesString = trophiesString.substring(0, 1).toUpperCase() + trophiesString.substring(1).toLowerCase();
        ((TextView) findViewById(R.id.twTrophiesHeader)).setText(trophiesString.toUpperCase());
        ((TextView) findViewById(R.id.twTrophiesName)).setText(trophiesString);
        ((TextView) findViewById(R.id.twPlayerName)).setText(profile.getUsername());
        ((TextView) findViewById(R.id.twGamerTag)).setText("#" + profile.getTag());
        ((TextView) findViewById(R.id.twHighestTrophies)).setText(formatNumber(profile.getHighestTrophies()));
        ((TextView) findViewById(R.id.twTrophies)).setText(formatNumber(profile.getLastKnownTrophies()));

        ((TextView) findViewById(R.id.twStatsHeader)).setText(getString(R.string.tooltip_stats).toUpperCase());
        ((TextView) findViewById(R.id.twTotalGames)).setText(formatNumber(profile.getTotalGames()));
        ((TextView) findViewById(R.id.twWinsLossesDraws)).setText(getString(R.string.player_profile_wins_losses_draws, formatNumber(profile.getWins()), formatNumber(profile.getLosses()), formatNumber(profile.getDraws())));
        ((TextView) findViewById(R.id.twWinRate)).setText((String.format("%,.1f", profile.getTotalGames() == 0 ? 0f : (float) profile.getWins() / profile.getTotalGames() * 100) + "%"));
        ((TextView) findViewById(R.id.twThreeCrowns)).setText(formatNumber(profile.getThreeCrowns()));
        ((TextView) findViewById(R.id.twTotalDonations)).setText(formatNumber(profile.getTotalDonations()));
        ((TextView) findViewById(R.id.twDonations)).setText(formatNumber(profile.getDonations()));
        ((TextView) findViewById(R.id.twTourneyGames)).setText(formatNumber(profile.getTourneyGames()));
        ((TextView) findViewById(R.id.twTourneyCards)).setText(formatNumber(profile.getTourneyCards()));
        ((TextView) findViewById(R.id.twChallengeCards)).setText(formatNumber(profile.getChallengeCards()));
        // A league value of -1 leaves the league image as the layout provides it.
        if (profile.getLeague() != -1) {
            ((ImageView) findViewById(R.id.iwLeague)).setImageResource(profile.getLeagueResource(this));
        }
    }
}
