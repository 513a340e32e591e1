/*
 * Shows the stored player's chest stats on views that live in the host activity's layout.
 * onActivityCreated captures the activity and opens the PlayerStatsDao into static fields.
 * showPlayerStats then reloads the record for the tag saved under "PLAYER_TAG", parses it through
 * ChestUtils and rebuilds every label, chest row and listener. Buttons that change the record or a
 * setting write it back and call showPlayerStats again, so the screen is always redrawn from
 * storage rather than patched. fetchPlayer refreshes the record over the network and hands it to
 * finishRefresh, which updates or inserts it and then redraws. On first run, onActivityCreated
 * also builds a chain of tutorial tooltips, where each NEXT creates the following step.
 */
package eu.ralnerel.ultimatechesttrackerforclash.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.JsonObject;

import eu.ralnerel.ultimatechesttrackerforclash.MainActivity;
import eu.ralnerel.ultimatechesttrackerforclash.R;
import eu.ralnerel.ultimatechesttrackerforclash.activities.ChestClickPopup;
import eu.ralnerel.ultimatechesttrackerforclash.activities.PopupManagerTags;
import eu.ralnerel.ultimatechesttrackerforclash.activities.PopupPlayerProfile;
import eu.ralnerel.ultimatechesttrackerforclash.dao.SettingsStore;
import eu.ralnerel.ultimatechesttrackerforclash.model.Chest;
import eu.ralnerel.ultimatechesttrackerforclash.model.Player;
import eu.ralnerel.ultimatechesttrackerforclash.model.PlayerLocal;
import eu.ralnerel.ultimatechesttrackerforclash.model.ResultPayload;
import eu.ralnerel.ultimatechesttrackerforclash.utils.ChestUtils;
import eu.ralnerel.ultimatechesttrackerforclash.utils.CustomTextView;
import eu.ralnerel.ultimatechesttrackerforclash.utils.DebugListener;
import eu.ralnerel.ultimatechesttrackerforclash.utils.Pager;
import eu.ralnerel.ultimatechesttrackerforclash.utils.PlayerStatsDao;
import eu.ralnerel.ultimatechesttrackerforclash.utils.TutorialButtons;
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The fragment itself only inflates the layout. All drawing happens in static methods that reach
 * the views through the captured activity, which is why the listeners below can call
 * showPlayerStats without a fragment instance.
 */
public class PlayerStatsFragment extends Fragment {

    /**
     * Opened in onActivityCreated and closed in onDestroy. It is static so the static drawing,
     * fetching and saving methods and every anonymous listener share the same open DAO.
     */
    private static PlayerStatsDao tagStorage;
    /**
     * Record currently on screen, replaced by each showPlayerStats call. Button listeners and
     * fetchPlayer change it in place before writing it back through tagStorage.
     */
    private static PlayerLocal playerTag;
    /**
     * Host activity captured in onActivityCreated. Every view lookup, string and Glide load in the
     * static methods goes through it, so they act on the activity that last created this fragment.
     */
    private static Activity activity;
    /**
     * Assigned each time showPlayerStats gets past its early returns. fetchPlayer and
     * finishRefresh use it to switch the spinner on and off, so they rely on a completed draw
     * having set it.
     */
    private static SwipeRefreshLayout refreshLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // Loads the background image center-cropped through Glide into the image view of the stats
        // layout.
        Glide.with(activity).load(R.drawable.background_modern).apply(new RequestOptions().centerCrop()).into((ImageView) activity.findViewById(R.id.img_bg_stats_interface));

        // Initialises the ads SDK with the id from the banner string resource before a banner
        // request is made.
        MobileAds.initialize(getActivity().getApplicationContext(), getResources().getString(R.string.banner_ad_unit_id));
        final AdView adView = (AdView) getActivity().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        // When the layout has no adView, findViewById returns null and loadAd throws a
        // NullPointerException. The empty catch lets the rest of the setup run without a banner.
        try {
            adView.loadAd(adRequest);
            // The banner is made visible only once an ad has loaded, and is hidden again when the
            // ad is closed.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClosed() {
                    adView.setVisibility(View.GONE);
                }
            });
        } catch (NullPointerException e) { }

        // Interstitials are requested only outside the first run, which is the run in which the
        // tutorial below is shown.
        if (!MainActivity.firstRun) {
            MainActivity.loadInterstitialAds();
        }

        // The DAO must be open before showPlayerStats, which calls findPlayer on it straight away.
        tagStorage = new PlayerStatsDao(activity);
        tagStorage.open();

        // If no record matches the stored tag, this swaps in StatsFragment and returns early. The
        // tutorial below is still built afterwards.
        showPlayerStats();

        // Every step of the tutorial follows one pattern: build a modal tooltip, then pass it to
        // TutorialButtons.setup with a Pager. The Pager's move offers to skip on SKIP and builds
        // the next step on NEXT. The SKIP and NEXT checks are separate ifs, and a direction can
        // equal only one of them.
        if (MainActivity.firstRun) {
            // The first step is anchored on the root view, centered and without an arrow, so it
            // reads as a general introduction rather than pointing at a control.
            final SimpleTooltip tooltip2 = new SimpleTooltip.Builder(getActivity())
                    .anchorView(getActivity().findViewById(R.id.swipe_refresh).getRootView())
                    .transparentOverlay(false)
                    .dismissOnOutsideTouch(false)
                    .dismissOnInsideTouch(false)
                    .modal(true)
                    .showArrow(false)
                    .gravity(Gravity.CENTER)
                    .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                    .text(R.string.wt_stats_2)
                    .build();

            TutorialButtons.setup(tooltip2, new Pager() {
                @Override
                public void reset() {
                }

                @Override
                public void move(Direction direction) {
                    if (direction.equals(Direction.SKIP)) {
                        ChestUtils.showSkipDialog(getActivity(), tooltip2);
                    }
                    if (direction.equals(Direction.NEXT)) {
                        // The third step points down at the player-name row, the same row whose
                        // click opens the profile popup.
                        final SimpleTooltip tooltip3 = new SimpleTooltip.Builder(getActivity())
                                .anchorView(getActivity().findViewById(R.id.layout_player_name))
                                .transparentOverlay(false)
                                .dismissOnOutsideTouch(false)
                                .dismissOnInsideTouch(false)
                                .modal(true)
                                .showArrow(true)
                                .backgroundColor(Color.WHITE)
                                .gravity(Gravity.BOTTOM)
                                .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                                .text(R.string.wt_stats_3)
                                .build();

                        TutorialButtons.setup(tooltip3, new Pager() {
                            @Override
                            public void reset() {
                            }

                            @Override
                            public void move(Direction direction) {
                                if (direction.equals(Direction.SKIP)) {
                                    ChestUtils.showSkipDialog(getActivity(), tooltip3);
                                }
                                if (direction.equals(Direction.NEXT)) {
                                    // The fourth step uses the same anchor as step three and only
                                    // changes the text.
                                    final SimpleTooltip tooltip4 = new SimpleTooltip.Builder(getActivity())
                                            .anchorView(getActivity().findViewById(R.id.layout_player_name))
                                            .transparentOverlay(false)
                                            .dismissOnOutsideTouch(false)
                                            .dismissOnInsideTouch(false)
                                            .modal(true)
                                            .showArrow(true)
                                            .backgroundColor(Color.WHITE)
                                            .gravity(Gravity.BOTTOM)
                                            .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                                            .text(R.string.wt_stats_4_1)
                                            .build();

                                    TutorialButtons.setup(tooltip4, new Pager() {
                                        @Override
                                        public void reset() {
                                        }

                                        @Override
                                        public void move(Direction direction) {
                                            if (direction.equals(Direction.SKIP)) {
                                                ChestUtils.showSkipDialog(getActivity(), tooltip4);
                                            }
                                            if (direction.equals(Direction.NEXT)) {
                                                // Leaving step four opens the profile popup for the
                                                // current record. When parsing yields null, the
                                                // popup is skipped but the next tooltip is still
                                                // built.
                                                final Player player = ChestUtils.parseProfile(playerTag);

                                                if(player != null) {
                                                    PopupPlayerProfile.setProfile(player);
                                                    activity.startActivity(new Intent(activity, PopupPlayerProfile.class));
                                                }

                                                // The fifth step points at the view with id
                                                // nextChest, which shows the next chest.
                                                final SimpleTooltip tooltip5 = new SimpleTooltip.Builder(getActivity())
                                                        .anchorView(getActivity().findViewById(R.id.nextChest))
                                                        .transparentOverlay(false)
                                                        .dismissOnOutsideTouch(false)
                                                        .dismissOnInsideTouch(false)
                                                        .modal(true)
                                                        .showArrow(true)
                                                        .backgroundColor(Color.WHITE)
                                                        .gravity(Gravity.BOTTOM)
                                                        .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                                                        .text(R.string.wt_stats_5)
                                                        .build();

                                                TutorialButtons.setup(tooltip5, new Pager() {
                                                    @Override
                                                    public void reset() {
                                                    }

                                                    @Override
                                                    public void move(Direction direction) {
                                                        if (direction.equals(Direction.SKIP)) {
                                                            ChestUtils.showSkipDialog(getActivity(), tooltip5);
                                                        }
                                                        if (direction.equals(Direction.NEXT)) {
                                                            // The anchor is the parent of layout_next_ordered,
                                                            // so the arrow points at the whole block of
                                                            // upcoming-chest rows rather than the inner
                                                            // container. Gravity.TOP places the tooltip above
                                                            // that block.
                                                            final SimpleTooltip tooltip6 = new SimpleTooltip.Builder(getActivity())
                                                                    .anchorView((ViewGroup)getActivity().findViewById(R.id.layout_next_ordered).getParent())
                                                                    .transparentOverlay(false)
                                                                    .dismissOnOutsideTouch(false)
                                                                    .dismissOnInsideTouch(false)
                                                                    .modal(true)
                                                                    .showArrow(true)
                                                                    .backgroundColor(Color.WHITE)
                                                                    .gravity(Gravity.TOP)
                                                                    .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                                                                    .text(R.string.wt_stats_6)
                                                                    .build();

                                                            TutorialButtons.setup(tooltip6, new Pager() {
                                                                @Override
                                                                public void reset() {
                                                                }

                                                                @Override
                                                                public void move(Direction direction) {
                                                                    if (direction.equals(Direction.SKIP)) {
                                                                        ChestUtils.showSkipDialog(getActivity(), tooltip6);
                                                                    }
                                                                    if (direction.equals(Direction.NEXT)) {
                                                                        // Unlike the other steps, this one closes on a touch
                                                                        // inside it and advances through its dismiss
                                                                        // listener instead of a NEXT press. Its Pager's
                                                                        // reset shrinks it over the right arrow button.
                                                                        final SimpleTooltip tooltip7 = new SimpleTooltip.Builder(getActivity())
                                                                                .anchorView(getActivity().findViewById(R.id.rightBtnUpcoming))
                                                                                .transparentOverlay(false)
                                                                                .dismissOnOutsideTouch(false)
                                                                                .dismissOnInsideTouch(true)
                                                                                .onDismissListener(new SimpleTooltip.OnDismissListener() {
                                                                                    // When this tooltip closes, switch to the special chests and explain them
                                                                                    @Override
                                                                                    public void onDismiss(SimpleTooltip tt2) {
                                                                                        ChestUtils.logDebug("TOOLTIP INCHIS!");
                                                                                        // Clicking the arrow runs the listener set in
                                                                                        // showPlayerStats. That listener flips
                                                                                        // SETTINGS_CHESTS_UPCOMING and redraws, so step
                                                                                        // eight explains the other list (the specials, if
                                                                                        // the setting was off).
                                                                                        getActivity().findViewById(R.id.rightBtnUpcoming).performClick();
                                                                                        // The eighth step reuses step six's anchor and
                                                                                        // placement, now over the redrawn rows.
                                                                                        final SimpleTooltip tooltip8 = new SimpleTooltip.Builder(getActivity())
                                                                                                .anchorView((ViewGroup) getActivity().findViewById(R.id.layout_next_ordered).getParent())
                                                                                                .transparentOverlay(false)
                                                                                                .dismissOnOutsideTouch(false)
                                                                                                .dismissOnInsideTouch(false)
                                                                                                .modal(true)
                                                                                                .showArrow(true)
                                                                                                .backgroundColor(Color.WHITE)
                                                                                                .gravity(Gravity.TOP)
                                                                                                .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                                                                                                .text(R.string.wt_stats_7)
                                                                                                .build();

                                                                                        TutorialButtons.setup(tooltip8, new Pager() {
                                                                                            @Override
                                                                                            public void reset() {
                                                                                            }

                                                                                            @Override
                                                                                            public void move(Direction direction) {
                                                                                                if (direction.equals(Direction.SKIP)) {
                                                                                                    ChestUtils.showSkipDialog(getActivity(), tooltip8);
                                                                                                }
                                                                                                if (direction.equals(Direction.NEXT)) {
                                                                                                    // The last step hands control to MainActivity, which
                                                                                                    // switches to fragment 3.
                                                                                                    MainActivity.getInstance().selectFragment(3);
                                                                                                }
                                                                                            }
                                                                                        });
                                                                                    }
                                                                                })
                                                                                .modal(true)
                                                                                .showArrow(false)
                                                                                .gravity(Gravity.CENTER)
                                                                                .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                                                                                .build();

                                                                        TutorialButtons.setup(tooltip7, new Pager() {
                                                                            // Shrinks the tooltip into an invisible placeholder over the button
                                                                            @Override
                                                                            public void reset() {
                                                                                LinearLayout wrapper = (LinearLayout) tooltip7.findViewById(R.id.layout_tooltip);
                                                                                LinearLayout.LayoutParams llparams = (LinearLayout.LayoutParams) wrapper.getLayoutParams();
                                                                                // These values go straight into LayoutParams, so
                                                                                // they are pixels, unlike the dpToPx sizes used
                                                                                // everywhere else.
                                                                                llparams.width = 37;
                                                                                llparams.height = 30;
                                                                                wrapper.setLayoutParams(llparams);
                                                                                // Alpha 0 makes the wrapper invisible, while VISIBLE
                                                                                // keeps it laid out, so the tooltip still takes up
                                                                                // that small area.
                                                                                wrapper.setAlpha(0f);
                                                                                wrapper.setVisibility(View.VISIBLE);
                                                                            }

                                                                            @Override
                                                                            public void move(Direction direction) {
                                                                            }
                                                                        });
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.player_stats_main, container, false);
    }

    /**
     * Rebuilds the whole screen from storage on every call. Each setOnClickListener replaces the
     * listener set by the previous call, so redrawing never stacks handlers. Callers must have run
     * onActivityCreated first so that activity and tagStorage are set.
     */
    public static void showPlayerStats() {
        playerTag = tagStorage.findPlayer(SettingsStore.getString(activity, "PLAYER_TAG"));

        // With no stored record, the stats entry screen replaces this one, and the method returns
        // before touching any view of this layout.
        if (playerTag == null) {
            MainActivity.getInstance().showFragment(new StatsFragment());
            return;
        }

        activity.findViewById(R.id.img_fond_preview).setVisibility(View.GONE);

        // The parsed profile feeds the name and level labels and is captured by the player-name
        // click listener for the profile popup.
        Player player = ChestUtils.parseProfile(playerTag);
        // The code reads the list this way: index 0 is the next chest, indices 1 to 5 form the
        // regular rows, and index 6 onward holds the special chests.
        final List<Chest> upcomingChests = ChestUtils.buildUpcomingChests(activity, playerTag);
        // An empty list means the record lacked its chest counts and was cleared; the stats screen
        // is already on its way.
        if (upcomingChests.isEmpty()) {
            return;
        }

        TextView txt_last_updated = (TextView) activity.findViewById(R.id.txt_last_updated);
        ChestUtils.addPressAnimation(txt_last_updated);

        // All four elapsed values are measured from the same current instant, so the units agree
        // with one another.
        Date current = new Date();
        long time = ChestUtils.elapsedTime(current, playerTag.getDateUpdated(), TimeUnit.SECONDS);

        // A unit is kept only while its count is above the threshold, using a strict greater-than.
        // For example, 90 minutes exceeds 60, so hours are computed next; a result of 1 hour is
        // not above 24, so "h" stays. Exactly 60 seconds is still shown as 60 seconds.
        String timeModifier = "s";
        if (time > 60) {
            time = ChestUtils.elapsedTime(current, playerTag.getDateUpdated(), TimeUnit.MINUTES);
            timeModifier = "m";
            if (time > 60) {
                time = ChestUtils.elapsedTime(current, playerTag.getDateUpdated(), TimeUnit.HOURS);
                timeModifier = "h";
                if (time > 24) {
                    time = ChestUtils.elapsedTime(current, playerTag.getDateUpdated(), TimeUnit.DAYS);
                    timeModifier = "d";
                }
            }
        }
        // Only a count of exactly 1 takes the singular string. A count of 0 uses the plural form,
        // like every other count.
        if (time == 1) {
            if (timeModifier.equals("s")) {
                timeModifier = activity.getString(R.string.time_second_sg);
            }
            if (timeModifier.equals("m")) {
                timeModifier = activity.getString(R.string.time_minute_sg);
            }
            if (timeModifier.equals("h")) {
                timeModifier = activity.getString(R.string.time_hour_sg);
            }
            if (timeModifier.equals("d")) {
                timeModifier = activity.getString(R.string.time_day_sg);
            }
        } else {
            if (timeModifier.equals("s")) {
                timeModifier = activity.getString(R.string.time_second_pl);
            }
            if (timeModifier.equals("m")) {
                timeModifier = activity.getString(R.string.time_minute_pl);
            }
            if (timeModifier.equals("h")) {
                timeModifier = activity.getString(R.string.time_hour_pl);
            }
            if (timeModifier.equals("d")) {
                timeModifier = activity.getString(R.string.time_day_pl);
            }
        }
        // The updated_time_ago format receives the number and the localized unit as its two
        // arguments.
        txt_last_updated.setText(activity.getString(R.string.updated_time_ago, time, timeModifier));
        // The tooltip text uses 10 minutes, the same threshold below which fetchPlayer skips a new
        // request for the same tag.
        txt_last_updated.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(txt_last_updated)
                        .transparentOverlay(true)
                        .dismissOnOutsideTouch(true)
                        .dismissOnInsideTouch(false)
                        .gravity(Gravity.BOTTOM)
                        .contentView(R.layout.tooltip_layout, R.id.textTooltip)
                        .text(activity.getString(R.string.stats_update_delay, 10, activity.getString(R.string.time_minute_pl)))
                        .backgroundColor(Color.WHITE)
                        .build()
                        .show();
            }
        });
        ((TextView) activity.findViewById(R.id.txt_player_stats)).setText(player.getUsername());
        ((TextView) activity.findViewById(R.id.txt_player_level)).setText(""+player.getLevel());

        final ImageView nextChestView = (ImageView) activity.findViewById(R.id.img_next_chest);
        // get(0) expects a non-empty list, which the isEmpty return above guarantees.
        final Chest nextChest = upcomingChests.get(0);
        Glide.with(activity).load(nextChest.getIconResource(activity)).into(nextChestView);
        nextChestView.setPadding(ChestUtils.dpToPx(activity, 12), ChestUtils.dpToPx(activity, 12), ChestUtils.dpToPx(activity, 12), ChestUtils.dpToPx(activity, 12));
        ChestUtils.addPressAnimation(nextChestView);

        // Computed once per draw and captured by the click listener. It is shown as "#position" in
        // the next-chest tooltip.
        final int position = ChestUtils.wrapIndex(SettingsStore.getChestId() + 1);

        nextChestView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tooltip is built on each click, so it always shows the chest and position
                // from the last draw.
                final SimpleTooltip toolTip = new SimpleTooltip.Builder(activity)
                        .anchorView(nextChestView)
                        .transparentOverlay(true)
                        .dismissOnOutsideTouch(true)
                        .dismissOnInsideTouch(false)
                        .gravity(Gravity.BOTTOM)
                        .contentView(R.layout.tooltip_lastchest_layout, R.id.textTooltip)
                        .text(activity.getString(R.string.next_chest) + ": " + ChestUtils.getChestNameUpper(activity, nextChest.getType()) + "\n" + activity.getString(R.string.position) + ": #" + position)
                        .backgroundColor(Color.WHITE)
                        .build();
                toolTip.show();
                ChestUtils.addPressAnimation(toolTip.findViewById(R.id.btnMore));

                toolTip.findViewById(R.id.btnMore).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup activity receives the chest type through a static setter, so
                        // the setter must run before startActivity.
                        ChestClickPopup.setChest(nextChest.getType());
                        activity.startActivity(new Intent(activity, ChestClickPopup.class));
                    }
                });
            }
        });

        ImageView btn_register = (ImageView) activity.findViewById(R.id.btn_register);
        ChestUtils.addPressAnimation(btn_register);
        btn_register.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increments the stored cycle count, saves it under the record's tag, then redraws
                // so the chest list and the remove button reflect the new value.
                int cycleMerged = playerTag.getCycleInfluence();
                cycleMerged++;
                playerTag.setCycleInfluence(cycleMerged);
                tagStorage.update(playerTag, playerTag.getTag());
                showPlayerStats();
            }
        });

        final ImageView btn_remove = (ImageView) activity.findViewById(R.id.btn_remove);
        final int cycles = playerTag.getCycleInfluence();
        // At zero the remove button is hidden, so the interface never lowers the count below zero.
        if (cycles == 0) {
            btn_remove.setVisibility(View.GONE);
        } else {
            btn_remove.setVisibility(View.VISIBLE);
        }
        ChestUtils.addPressAnimation(btn_remove);
        btn_remove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the count captured at draw time. Every change redraws and captures it
                // again, so it matches the stored value when clicked.
                int cycleMerged = cycles;
                cycleMerged--;
                playerTag.setCycleInfluence(cycleMerged);
                tagStorage.update(playerTag, playerTag.getTag());
                showPlayerStats();
            }
        });

        refreshLayout = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes the current tag, so fetchPlayer treats the result as an update of this
                // same record.
                fetchPlayer(playerTag.getTag());
            }
        });

        LinearLayout layout_player_name = (LinearLayout) activity.findViewById(R.id.layout_player_name);
        ChestUtils.addPressAnimation(layout_player_name);
        layout_player_name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile parsed during this draw, not a freshly parsed one.
                PopupPlayerProfile.setProfile(player);
                activity.startActivity(new Intent(activity, PopupPlayerProfile.class));
            }
        });

        ImageView btn_edit_player = (ImageView) activity.findViewById(R.id.btn_edit_player);
        ChestUtils.addPressAnimation(btn_edit_player);
        btn_edit_player.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, PopupManagerTags.class));
            }
        });

        View layout_reset_stats = activity.findViewById(R.id.layout_reset_stats);
        ChestUtils.addPressAnimation(layout_reset_stats);
        layout_reset_stats.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation dialog. Only the positive button acts; the negative button just
                // closes it.
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.dialog_reset_title)
                        .setMessage(R.string.dialog_reset_msg)
                        .setIcon(R.drawable.reset)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Stops the floating window, wipes all settings, drops the cached
                                // last chest, then restarts the main activity so the app starts
                                // from a blank state.
                                ChestUtils.stopFloatingWindow();
                                SettingsStore.clear();
                                ChestUtils.lastChest = null;
                                MainActivity.restart();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            }
        });

        ImageView btn_left = (ImageView) activity.findViewById(R.id.leftBtnUpcoming);
        ChestUtils.addPressAnimation(btn_left);
        // The left and right arrows do exactly the same thing: both flip one boolean and redraw.
        // With only two lists, either arrow switches between them.
        btn_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsStore.putBoolean(activity, "SETTINGS_CHESTS_UPCOMING", !SettingsStore.getBoolean(activity, "SETTINGS_CHESTS_UPCOMING"));
                showPlayerStats();
            }
        });

        ImageView btn_right = (ImageView) activity.findViewById(R.id.rightBtnUpcoming);
        ChestUtils.addPressAnimation(btn_right);
        btn_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsStore.putBoolean(activity, "SETTINGS_CHESTS_UPCOMING", !SettingsStore.getBoolean(activity, "SETTINGS_CHESTS_UPCOMING"));
                showPlayerStats();
            }
        });

        // Read after the arrow listeners are set. It selects which slice of upcomingChests is
        // drawn and which header and info text are used.
        final boolean specials = SettingsStore.getBoolean(activity, "SETTINGS_CHESTS_UPCOMING");

        LinearLayout containerLayout = (LinearLayout) activity.findViewById(R.id.layout_next_ordered);
        // Removes the rows left by the previous draw; without it, each redraw would add more rows
        // below the old ones.
        containerLayout.removeAllViews();
        LinearLayout.LayoutParams wrapContentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // The container is sized to wrap its rows so the block shrinks around however many chests
        // are drawn.
        containerLayout.setLayoutParams(wrapContentParams);

        // First row. A second row is started partway through each loop below.
        LinearLayout tempLayout = new LinearLayout(activity);
        tempLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams chestLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        chestLayoutParams.gravity = Gravity.CENTER;
        tempLayout.setLayoutParams(chestLayoutParams);
        tempLayout.setGravity(Gravity.CENTER);
        containerLayout.addView(tempLayout);

        tempLayout.removeAllViews();

        if (specials) {
            // Draws every entry from index 6 to the end, starting a new row when index 9 is
            // reached. For example, a list of 12 gives indices 6, 7 and 8 in the first row and 9,
            // 10 and 11 in the second.
            for (int i = 6; i < upcomingChests.size(); i++) {
                final Chest upcomingChest = upcomingChests.get(i);
                LinearLayout layout = new LinearLayout(activity);
                LinearLayout.LayoutParams wrapContentPadding = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                );
                layout.setLayoutParams(wrapContentPadding);
                layout.setPadding(ChestUtils.dpToPx(activity, 5), 0, ChestUtils.dpToPx(activity, 5), 0);
                layout.setOrientation(LinearLayout.VERTICAL);

                ImageView imgView = new ImageView(activity);
                loadChestIcon(imgView, upcomingChest);

                TextView txtView = new CustomTextView(activity);
                styleOverlayText(txtView);

                // An entry with no priority is skipped entirely; the image and text views already
                // built for it are never added.
                if (upcomingChest.getPriority() == null) {
                    continue;
                }

                // 1000 shows no label. Any other value of 0 or more is shown in parentheses, such
                // as "(3)". A negative value such as -4000 is shown as "4000" above the trophies
                // string, in the smaller 12sp size.
                if (upcomingChest.getPriority() == 1000) {
                    txtView.setText("");
                    txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                } else if (upcomingChest.getPriority() >= 0) {
                    txtView.setText("(" + upcomingChest.getPriority() + ")");
                } else {
                    // Negative priority holds the trophy count needed
                    txtView.setText(Math.abs(upcomingChest.getPriority()) + "\n" + activity.getString(R.string.trophies));
                    txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                }

                layout.addView(imgView);
                layout.addView(txtView);

                if (i == 9) {
                    tempLayout = new LinearLayout(activity);
                    tempLayout.setOrientation(LinearLayout.HORIZONTAL);
                    tempLayout.setLayoutParams(chestLayoutParams);
                    tempLayout.setGravity(Gravity.CENTER);
                    containerLayout.addView(tempLayout);
                }

                // The layout was created in this iteration, so the removal only runs if it has
                // somehow gained a parent already.
                if (layout.getParent() != null) {
                    ((ViewGroup) layout.getParent()).removeView(layout);
                }
                tempLayout.addView(layout);
            }
        } else {
            // Draws indices 1 to 5, so the list needs at least six entries. The break at index 4
            // puts 1, 2 and 3 in the first row and 4 and 5 in the second.
            for (int i = 1; i < 6; i++) {
                final Chest upcomingChest = upcomingChests.get(i);
                LinearLayout layout = new LinearLayout(activity);
                LinearLayout.LayoutParams wrapContentPadding = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                );
                layout.setLayoutParams(wrapContentPadding);
                layout.setPadding(ChestUtils.dpToPx(activity, 5), 0, ChestUtils.dpToPx(activity, 5), 0);
                layout.setOrientation(LinearLayout.VERTICAL);

                ImageView imgView = new ImageView(activity);
                loadChestIcon(imgView, upcomingChest);

                TextView txtView = new CustomTextView(activity);
                styleOverlayText(txtView);

                // String concatenation turns a null priority into "#null" here, since this loop,
                // unlike the specials loop, has no null check.
                txtView.setText("#" + upcomingChest.getPriority());

                layout.addView(imgView);
                layout.addView(txtView);

                if (i == 4) {
                    tempLayout = new LinearLayout(activity);
                    tempLayout.setOrientation(LinearLayout.HORIZONTAL);
                    tempLayout.setLayoutParams(chestLayoutParams);
                    tempLayout.setGravity(Gravity.CENTER);
                    containerLayout.addView(tempLayout);
                }

                if (layout.getParent() != null) {
                    ((ViewGroup) layout.getParent()).removeView(layout);
                }
                tempLayout.addView(layout);
            }
        }

        ((TextView) activity.findViewById(R.id.txt_next_chests)).setText(!specials ? R.string.upcoming : R.string.upcoming_specials);

        ImageView btn_info = (ImageView) activity.findViewById(R.id.btn_info_upcoming);
        ChestUtils.addPressAnimation(btn_info);
        // The info tooltip reuses the tutorial texts from steps six and seven, chosen by the list
        // currently shown.
        btn_info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(activity.findViewById(R.id.btn_info_upcoming))
                        .transparentOverlay(true)
                        .dismissOnOutsideTouch(true)
                        .dismissOnInsideTouch(false)
                        .gravity(Gravity.BOTTOM)
                        .contentView(R.layout.tooltip_layout, R.id.textTooltip)
                        .text(specials ? R.string.wt_stats_7 : R.string.wt_stats_6)
                        .backgroundColor(Color.WHITE)
                        .build()
                        .show();
            }
        });
    }

    /**
     * Sizes the image to 60 by 50 dp, centered horizontally, with 5 dp padding on every side, and
     * loads the chest icon through Glide. It depends on the static activity for dp conversion and
     * loading.
     */
    private static void loadChestIcon(ImageView imgView, Chest upcomingChest) {
        LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(ChestUtils.dpToPx(activity, 60), ChestUtils.dpToPx(activity, 50));
        imgLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        imgView.setLayoutParams(imgLayoutParams);
        Glide.with(activity).load(upcomingChest.getIconResource(activity)).into(imgView);
        imgView.setPadding(ChestUtils.dpToPx(activity, 5), ChestUtils.dpToPx(activity, 5), ChestUtils.dpToPx(activity, 5), ChestUtils.dpToPx(activity, 5));
    }

    /**
     * Styles the label under a chest icon: centered white text with a black shadow of radius 4,
     * offset 1 right and 3 down, so it stays readable on the background image.
     */
    private static void styleOverlayText(TextView txtView) {
        LinearLayout.LayoutParams txtLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        txtLayoutParams.gravity = Gravity.CENTER;
        txtView.setLayoutParams(txtLayoutParams);
        txtView.setGravity(Gravity.CENTER);
        txtView.setTextColor(Color.WHITE);
        txtView.setShadowLayer(4, 1, 3, Color.BLACK);
    }

    /**
     * Refreshes the record for the given tag. A recent record of the same tag skips the network
     * and goes straight to finishRefresh, which saves and redraws. Otherwise the spinner is
     * started, ChestUtils.fetchProfile is called, and its callbacks update playerTag before
     * finishRefresh decides whether to update or insert.
     */
    public static void fetchPlayer(final String tag) {
        // Data of the same tag younger than 10 minutes is not requested again
        if (ChestUtils.elapsedTime(new Date(), playerTag.getDateUpdated(), TimeUnit.MINUTES) < 10L && playerTag.getTag().equals(tag)) {
            finishRefresh(true, refreshLayout);
            return;
        }

        refreshLayout.setRefreshing(true);
        // Captured before the request because a good response overwrites playerTag's tag, after
        // which comparing against it would no longer reveal whether a new tag was asked for.
        final boolean sameTag = playerTag.getTag().equals(tag);

        ChestUtils.fetchProfile(tag, new DebugListener() {
            @Override
            public void onResponseGood(ResultPayload result, JsonObject profile) {
                super.onResponseGood(result, profile);

                // Overwrites the shown record in place with the new tag, profile, chests and
                // server date, and resets the cycle count to 0 because the fresh data replaces any
                // manual adjustments.
                playerTag.setTag(tag);
                playerTag.setJsonProfile(profile.toString());
                playerTag.setJsonChests(result.getChestsJson());
                playerTag.setDateUpdated(result.getDate());
                playerTag.setCycleInfluence(0);
            }

            @Override
            public void onInvalidResponse(String jsonResponse) {
                super.onInvalidResponse(jsonResponse);
                // Only this path stops the spinner on its own; the other paths leave that to
                // finishRefresh.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponseBad(ResultPayload result, JsonObject profile) {
                super.onResponseBad(result, profile);
                // Shows the error carried in the returned profile JSON; the record is left
                // unchanged.
                ChestUtils.showApiError(activity, profile);
            }

            @Override
            public void onAfterResponse(String jsonResponse) {
                super.onAfterResponse(jsonResponse);
                // A failed fetch leaves playerTag on its old tag, so the shown record is only
                // updated, not added again.
                finishRefresh(sameTag || !tag.equals(playerTag.getTag()), refreshLayout);
            }
        });
    }

    /**
     * Saves playerTag by updating the row for its tag, or by inserting it while fewer than 5
     * records are stored. In every case it then stops the spinner and redraws from storage.
     */
    private static void finishRefresh(boolean updateExisting, SwipeRefreshLayout refreshLayout) {
        if (updateExisting) {
            tagStorage.update(playerTag, playerTag.getTag());
        } else {
            // Inserting is limited to 5 stored records. At 5 or more the new data is not saved and
            // a toast asks the user to delete one first.
            if (tagStorage.count() < 5) {
                tagStorage.insert(playerTag);
                // The stored arena number is removed when a new player record is added.
                SettingsStore.remove(activity, "SETTINGS_ARENA_NUMBER");
            } else {
                ChestUtils.showToast(activity, "Too many tags! Delete, then load!");
            }
        }
        refreshLayout.setRefreshing(false);
        showPlayerStats();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the DAO opened in onActivityCreated. The static field still refers to it until
        // the next onActivityCreated opens a new one.
        tagStorage.close();
    }
}
