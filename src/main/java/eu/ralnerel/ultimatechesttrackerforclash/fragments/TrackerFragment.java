/*
 * Runs the chest tracker screen. onActivityCreated refreshes the chest views through ChestUtils,
 * wires the reset, register and undo controls, loads a banner ad and, when MainActivity.firstRun
 * is set, starts a chained tutorial. Tracker state is kept outside this class, in SettingsStore
 * (chest id and chest pattern) and in ChestUtils statics such as lastChest, so each control
 * changes that shared state and then either refreshes the views or restarts the activity. The
 * tutorial is a nested chain of modal SimpleTooltips: each Next click closes its own step, then
 * builds and wires the next, and the last step hands control to MainActivity.selectFragment(3).
 */
package eu.ralnerel.ultimatechesttrackerforclash.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import eu.ralnerel.ultimatechesttrackerforclash.MainActivity;
import eu.ralnerel.ultimatechesttrackerforclash.R;
import eu.ralnerel.ultimatechesttrackerforclash.activities.RegisterChestPopup;
import eu.ralnerel.ultimatechesttrackerforclash.dao.SettingsStore;
import eu.ralnerel.ultimatechesttrackerforclash.utils.ChestUtils;
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

/**
 * Holds no fields. Every view and tooltip reference is a local captured by the listeners
 * registered in onActivityCreated, so all of this wiring is done again each time the activity is
 * created.
 */
public class TrackerFragment extends Fragment {

     @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // The layout is inflated without attaching it to container. Every lookup happens later
        // through getActivity().findViewById, which finds these views only once the layout is part
        // of the activity.
        return inflater.inflate(R.layout.fragment_tracker_new, container, false);
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        // The framework requires this super call; the fragment manager throws
        // SuperNotCalledException if it is left out.
        super.onActivityCreated(savedInstanceState);

        // Refresh the chest views
        ChestUtils.updateChestViews(getActivity());

       // Reset button
        final RelativeLayout resetBtn = (RelativeLayout)getActivity().findViewById(R.id.reset);
        // Each tappable control on this screen gets ChestUtils.addPressAnimation before its click
        // listener.
        ChestUtils.addPressAnimation(resetBtn);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Reset asks for confirmation first. The No button has a null listener, so it only
                // closes the dialog and changes nothing.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.dialog_reset_title)
                        .setMessage(R.string.dialog_reset_msg)
                        .setIcon(R.drawable.reset)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The floating window is stopped, and both the stored settings and
                                // the cached ChestUtils.lastChest are cleared, before
                                // MainActivity.restart is called. The restart therefore happens
                                // only after all tracked state has been removed.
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

        // Register button
        final TextView registerBtn1 = (TextView)getActivity().findViewById(R.id.buttonRegister);
        ChestUtils.addPressAnimation(registerBtn1);
        registerBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The popup is started with startActivity, not for a result, so this fragment gets
                // nothing back when the popup closes.
                Intent i = new Intent(getActivity(), RegisterChestPopup.class);
                startActivity(i);
            }
        });

        // Undo button
        final ImageView undoBtn1 = (ImageView)getActivity().findViewById(R.id.buttonUndo);
        ChestUtils.addPressAnimation(undoBtn1);
        undoBtn1.setOnClickListener(new View.OnClickListener() {
            // The handler writes its new value straight to SettingsStore and leaves the views
            // alone until the single refresh at its end.
            @Override
            public void onClick(View arg0) {
                // Undo works in one of two modes. With a selected chest, the stored id goes back
                // by one: id 17 becomes 16 and id 0 becomes 239. The pattern is then set to null.
                // Without a selected chest, the last character of the stored pattern is dropped,
                // so a pattern of length 3 keeps its first 2 characters.
                if(ChestUtils.hasSelectedChest()){
                    // Step back one position, wrapping from the first to the last one
                    SettingsStore.setChestId(ChestUtils.getCurrentChest().getId() != 0 ? ChestUtils.getCurrentChest().getId()-1 : 239);
                    SettingsStore.setChestsPattern(null);
                }else {
                    String s = SettingsStore.getChestsPattern();
                    // A null or empty pattern is left unchanged. The length check also keeps
                    // substring from being called with an end index of -1 on an empty string,
                    // which would throw.
                    if (s != null && s.length() > 0) {
                        s = s.substring(0,s.length()-1);
                        SettingsStore.setChestsPattern(s);
                    }
                }
                // Both modes end with this refresh, which takes MainActivity.getInstance() as its
                // context instead of getActivity().
                ChestUtils.updateChestViews(MainActivity.getInstance());
            }
        });

        // AdMob banner
        MobileAds.initialize(getActivity().getApplicationContext(),
                getResources().getString(R.string.banner_ad_unit_id));
        final AdView adView = (AdView) getActivity().findViewById(R.id.adViewTracker);
        // One request is built and loaded each time the activity is created. The AdView is the one
        // in this fragment's layout, found through the activity.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        adView.loadAd(adRequest);
        // The listener is attached after loadAd is called. onAdLoaded makes the banner visible and
        // onAdClosed sets it to GONE, so after a close the banner takes no layout space.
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

        // for the tutorial, first run
        if(MainActivity.firstRun){

            // First-run tutorial. Each step is built only when the previous step's Next is
            // pressed: step1 to step4, then step5 and step6 only if a chest is selected, then
            // fragment 3. Skip on any step passes that same step to ChestUtils.showSkipDialog.
            final SimpleTooltip step1 = new SimpleTooltip.Builder(getActivity())
                    .anchorView(getActivity().findViewById(R.id.upcomingChests).getRootView())
                    .transparentOverlay(false)
                    .dismissOnOutsideTouch(false)
                    .dismissOnInsideTouch(false)
                    .modal(true)
                    .showArrow(false)
                    .gravity(Gravity.CENTER)
                    .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                    .text(getActivity().getResources().getString(R.string.wt_3))
                    .build();

                    // Skip and Next are fetched through step1 only after step1.show() has been
                    // called, and every later step keeps this order. The press animation is added
                    // before the click listeners in each step.
                    step1.show();
                    ChestUtils.addPressAnimation(step1.findViewById(R.id.btnSkip));
                    ChestUtils.addPressAnimation(step1.findViewById(R.id.btnNext));

                    // Skip does not move the chain on. It passes step1 to
                    // ChestUtils.showSkipDialog, and this code never dismisses step1 itself on
                    // that path.
                    step1.findViewById(R.id.btnSkip)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ChestUtils.showSkipDialog(getActivity(), step1);
                                }
                            });
                    // Next is the only way forward, because each step is modal and ignores touches
                    // inside and outside its content.
                    step1.findViewById(R.id.btnNext)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Every Next runs the isShowing()/dismiss() check on its
                                    // own step before building the following one. The final step
                                    // does the same before it switches fragments.
                                    if (step1.isShowing()) step1.dismiss();
                                    // step2 is anchored below upcomingChests itself, unlike step1,
                                    // which is centred on the root view with no arrow and keeps
                                    // the default background. Its text is chosen by
                                    // hasSelectedChest() when step1's Next is pressed, not when
                                    // the tutorial starts, so it reflects the selection at that
                                    // moment.
                                    final SimpleTooltip step2 = new SimpleTooltip.Builder(getActivity())
                                            .anchorView(getActivity().findViewById(R.id.upcomingChests))
                                            .transparentOverlay(false)
                                            .dismissOnOutsideTouch(false)
                                            .dismissOnInsideTouch(false)
                                            .modal(true)
                                            .gravity(Gravity.BOTTOM)
                                            .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                                            .text(ChestUtils.hasSelectedChest() ? getResources().getString(R.string.info_upcoming1) : getResources().getString(R.string.info_upcoming2))
                                            .backgroundColor(Color.WHITE)
                                            .build();

                                    step2.show();
                                    ChestUtils.addPressAnimation(step2.findViewById(R.id.btnSkip));
                                    ChestUtils.addPressAnimation(step2.findViewById(R.id.btnNext));

                                    step2.findViewById(R.id.btnSkip)
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    ChestUtils.showSkipDialog(getActivity(), step2);
                                                }
                                            });

                                    step2.findViewById(R.id.btnNext)
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Because step2 is closed before step3 is built, at
                                                    // most one tutorial tooltip is on screen at any
                                                    // time.
                                                    if (step2.isShowing()) step2.dismiss();
                                                    // step3 anchors on the register button, which is wired
                                                    // above as a normal click target as well.
                                                    final SimpleTooltip step3 = new SimpleTooltip.Builder(getActivity())
                                                            .anchorView(getActivity().findViewById(R.id.buttonRegister))
                                                            .transparentOverlay(false)
                                                            .dismissOnOutsideTouch(false)
                                                            .dismissOnInsideTouch(false)
                                                            .modal(true)
                                                            .gravity(Gravity.BOTTOM)
                                                            .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                                                            .text(getActivity().getResources().getString(R.string.wt_4))
                                                            .backgroundColor(Color.WHITE)
                                                            .build();

                                                    step3.show();
                                                    ChestUtils.addPressAnimation(step3.findViewById(R.id.btnSkip));
                                                    ChestUtils.addPressAnimation(step3.findViewById(R.id.btnNext));

                                                    step3.findViewById(R.id.btnSkip)
                                                            .setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    ChestUtils.showSkipDialog(getActivity(), step3);
                                                                }
                                                            });

                                                    step3.findViewById(R.id.btnNext)
                                                            .setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    if (step3.isShowing()) step3.dismiss();
                                                                    // step4 points at lastChestLayout. Like step2, it
                                                                    // picks between two texts using hasSelectedChest()
                                                                    // at the moment step3's Next is pressed.
                                                                    final SimpleTooltip step4 = new SimpleTooltip.Builder(getActivity())
                                                                            .anchorView(getActivity().findViewById(R.id.lastChestLayout))
                                                                            .transparentOverlay(false)
                                                                            .dismissOnOutsideTouch(false)
                                                                            .dismissOnInsideTouch(false)
                                                                            .modal(true)
                                                                            .gravity(Gravity.BOTTOM)
                                                                            .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                                                                            .text(ChestUtils.hasSelectedChest() ? getActivity().getResources().getString(R.string.wt_last_chest_1) : getActivity().getResources().getString(R.string.wt_last_chest_2))
                                                                            .backgroundColor(Color.WHITE)
                                                                            .build();

                                                                    step4.show();
                                                                    ChestUtils.addPressAnimation(step4.findViewById(R.id.btnSkip));
                                                                    ChestUtils.addPressAnimation(step4.findViewById(R.id.btnNext));

                                                                    step4.findViewById(R.id.btnSkip)
                                                                            .setOnClickListener(new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View view) {
                                                                                    ChestUtils.showSkipDialog(getActivity(), step4);
                                                                                }
                                                                            });

                                                                    step4.findViewById(R.id.btnNext)
                                                                            .setOnClickListener(new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View view) {
                                                                                    if (step4.isShowing()) step4.dismiss();
                                                                                    // The chest check is run again at this click,
                                                                                    // separately from the checks that chose the texts of
                                                                                    // step2 and step4, and it decides whether the chain
                                                                                    // has four steps or six.
                                                                                    if (ChestUtils.hasSelectedChest()) {
                                                                                        // step5 anchors on nextGiant and uses a fixed text.
                                                                                        // It exists only in this branch, as a local captured
                                                                                        // by its own listeners.
                                                                                        final SimpleTooltip step5 = new SimpleTooltip.Builder(getActivity())
                                                                                                .anchorView(getActivity().findViewById(R.id.nextGiant))
                                                                                                .transparentOverlay(false)
                                                                                                .dismissOnOutsideTouch(false)
                                                                                                .dismissOnInsideTouch(false)
                                                                                                .modal(true)
                                                                                                .gravity(Gravity.BOTTOM)
                                                                                                .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                                                                                                .text(getActivity().getResources().getString(R.string.wt_5))
                                                                                                .backgroundColor(Color.WHITE)
                                                                                                .build();

                                                                                        step5.show();
                                                                                        ChestUtils.addPressAnimation(step5.findViewById(R.id.btnSkip));
                                                                                        ChestUtils.addPressAnimation(step5.findViewById(R.id.btnNext));

                                                                                        step5.findViewById(R.id.btnSkip)
                                                                                                .setOnClickListener(new View.OnClickListener() {
                                                                                                    @Override
                                                                                                    public void onClick(View view) {
                                                                                                        ChestUtils.showSkipDialog(getActivity(), step5);
                                                                                                    }
                                                                                                });

                                                                                        step5.findViewById(R.id.btnNext)
                                                                                                .setOnClickListener(new View.OnClickListener() {
                                                                                                    @Override
                                                                                                    public void onClick(View view) {
                                                                                                        if (step5.isShowing()) step5.dismiss();
                                                                                                        // step6 is built only from step5's Next, so it can
                                                                                                        // never appear unless step5 has been shown and
                                                                                                        // closed first. It anchors on nextMagical.
                                                                                                        final SimpleTooltip step6 = new SimpleTooltip.Builder(getActivity())
                                                                                                                .anchorView(getActivity().findViewById(R.id.nextMagical))
                                                                                                                .transparentOverlay(false)
                                                                                                                .dismissOnOutsideTouch(false)
                                                                                                                .dismissOnInsideTouch(false)
                                                                                                                .modal(true)
                                                                                                                .gravity(Gravity.BOTTOM)
                                                                                                                .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                                                                                                                .text(getActivity().getResources().getString(R.string.wt_6))
                                                                                                                .backgroundColor(Color.WHITE)
                                                                                                                .build();

                                                                                                        step6.show();
                                                                                                        ChestUtils.addPressAnimation(step6.findViewById(R.id.btnSkip));
                                                                                                        ChestUtils.addPressAnimation(step6.findViewById(R.id.btnNext));

                                                                                                        step6.findViewById(R.id.btnSkip)
                                                                                                                .setOnClickListener(new View.OnClickListener() {
                                                                                                                    @Override
                                                                                                                    public void onClick(View view) {
                                                                                                                        ChestUtils.showSkipDialog(getActivity(), step6);
                                                                                                                    }
                                                                                                                });

                                                                                                        step6.findViewById(R.id.btnNext)
                                                                                                                .setOnClickListener(new View.OnClickListener() {
                                                                                                                    @Override
                                                                                                                    public void onClick(View view) {
                                                                                                                        if (step6.isShowing()) step6.dismiss();
                                                                                                                        // Nothing in this fragment changes
                                                                                                                        // MainActivity.firstRun. Switching to fragment 3 is
                                                                                                                        // the tutorial's last action here.
                                                                                                                        MainActivity.getInstance().selectFragment(3);
                                                                                                                    }
                                                                                                                });
                                                                                                    }
                                                                                                });

                                                                                    } else {
                                                                                        // Without a selected chest, the chain stops after
                                                                                        // step4, whose tooltip was already dismissed above,
                                                                                        // and goes to fragment 3 by the same call the
                                                                                        // six-step path ends with.
                                                                                        MainActivity.getInstance().selectFragment(3);
                                                                                    }
                                                                                }
                                                                            });
                                                                }
                                                            });
                                                }
                                            });
                                }
                            });
                }
    }
}
