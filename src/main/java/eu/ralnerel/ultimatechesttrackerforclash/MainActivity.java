/*
 * Hosts every screen of the app. onCreate applies the stored language before the layout is
 * inflated, records whether the first run is over, creates the two interstitial ads and wires the
 * drawer. Each drawer item maps, by its index in MENU_ITEMS, to a screen that selectFragment
 * builds, and every screen replaces the one container. The first screen is the splash on a first
 * run or when no choice is stored; otherwise it is the tracker or the player stats. Other classes
 * reach the running activity through the static instance to switch screens or restart it.
 */
package eu.ralnerel.ultimatechesttrackerforclash;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import eu.ralnerel.ultimatechesttrackerforclash.activities.LanguageChangeActivity;
import eu.ralnerel.ultimatechesttrackerforclash.dao.SettingsStore;
import eu.ralnerel.ultimatechesttrackerforclash.fragments.ChestRotationFragment;
import eu.ralnerel.ultimatechesttrackerforclash.fragments.SettingsFragment;
import eu.ralnerel.ultimatechesttrackerforclash.fragments.SplashFragment;
import eu.ralnerel.ultimatechesttrackerforclash.fragments.StatsFragment;
import eu.ralnerel.ultimatechesttrackerforclash.fragments.TrackerFragment;
import eu.ralnerel.ultimatechesttrackerforclash.utils.ChestUtils;

import java.util.Locale;

/**
 * The launcher: holds the drawer and the container that every screen is shown in.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * True until the first-run tutorial ends (SettingsStore.isCreated()).
     */
    public static boolean firstRun;
    /**
     * Set on each onCreate, so it holds the most recently created activity. restart and other
     * classes' screen changes go through it.
     */
    private static MainActivity instance;
    /**
     * [0] is shown by the chest rotation, [1] by the settings.
     */
    private static InterstitialAd[] interstitialAds;
    /**
     * The drawer's items in selectFragment's order.
     */
    private static final int[] MENU_ITEMS = {R.id.nav_player_stats, R.id.nav_tracker, R.id.nav_rotation, R.id.nav_settings};

    public DrawerLayout drawerLayout;
    public NavigationView navigationView;

    public static MainActivity getInstance() {
        return instance;
    }

    public static InterstitialAd[] getInterstitialAds() {
        return interstitialAds;
    }

    /**
     * Needs onCreate to have run first, because interstitialAds is null until then.
     */
    public static void loadInterstitialAds() {
        for (InterstitialAd interstitialAd : interstitialAds) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Closes this activity and starts a new one, which reads the stored settings again.
     */
    public static void restart() {
        // Needs an activity to have been created, because instance is the context for both the
        // intent and the start.
        Intent intent = new Intent(instance, MainActivity.class);
        instance.finish();
        instance.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        // "device" keeps the device's language.
        String language = SettingsStore.getLanguage(this);
        // A stored code such as "de" replaces the default locale and the resources' configuration.
        // This is done before setContentView so that the layout is inflated with that language's
        // strings.
        if (!language.equals("device")) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration configuration = getResources().getConfiguration();
            configuration.setLocale(locale);
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
        setContentView(R.layout.activity_main);
        ChestUtils.checkPackageName(this);

        firstRun = !SettingsStore.isCreated();
        interstitialAds = new InterstitialAd[]{new InterstitialAd(this), new InterstitialAd(this)};

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                drawerLayout.closeDrawer(GravityCompat.START);
                if (item.getItemId() == R.id.nav_language) {
                    startActivity(new Intent(MainActivity.this, LanguageChangeActivity.class));
                    // Returning false leaves the language item unchecked, because it opens an
                    // activity instead of a screen.
                    return false;
                }
                // An id not in MENU_ITEMS selects nothing, but the method still returns true.
                for (int i = 0; i < MENU_ITEMS.length; i++) {
                    if (MENU_ITEMS[i] == item.getItemId()) {
                        selectFragment(i);
                    }
                }
                return true;
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(new DrawerArrowDrawable(this));
        // Passes firstRun, so the swipe is unlocked during the first run and locked after it; the
        // home button opens the drawer either way.
        setDrawerEnabled(firstRun);

        String choice = SettingsStore.getString(this, "CYCLE_OR_STATS");
        if (firstRun || choice.isEmpty()) {
            showFragment(new SplashFragment());
        } else {
            // "CYCLE" opens the tracker (1); any other stored value opens the player stats (0).
            selectFragment(choice.equals("CYCLE") ? 1 : 0);
        }
    }

    /**
     * The home button opens and closes the drawer even while its swipe is locked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showFragment(Fragment fragment) {
        // commitAllowingStateLoss lets a screen change made after the state was saved, such as one
        // from a network reply, go through instead of throwing. That change may then be lost if
        // the activity is recreated.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    /**
     * 0 player stats, 1 tracker, 2 chest rotation, 3 settings.
     */
    public void selectFragment(int position) {
        // Every call builds new fragments, so a screen shown again starts fresh; a position
        // outside 0 to 3 throws.
        Fragment[] fragments = {new StatsFragment(), new TrackerFragment(), new ChestRotationFragment(), new SettingsFragment()};
        showFragment(fragments[position]);
        navigationView.setCheckedItem(MENU_ITEMS[position]);
    }

    /**
     * Locks or unlocks the drawer's swipe.
     */
    public void setDrawerEnabled(boolean enabled) {
        drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
}
