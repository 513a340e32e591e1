/*
 * Builds the chest rotation screen once the host activity exists: it may show an interstitial,
 * loads a banner ad, fills a list with chests from ChestUtils.loadChests and wires three icons for
 * info, jumping to a typed position and returning to the current chest. On first run it also
 * starts a tutorial of three tooltips, each opened by the previous one's next button, ending in a
 * dialog that stores the user's position through SettingsStore and switches MainActivity to
 * fragment 1. All views are found through the activity, not the fragment's own view, and list
 * positions are treated as chest ids from 0 to 239.
 */
package eu.ralnerel.ultimatechesttrackerforclash.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import eu.ralnerel.ultimatechesttrackerforclash.MainActivity;
import eu.ralnerel.ultimatechesttrackerforclash.R;
import eu.ralnerel.ultimatechesttrackerforclash.activities.InfoTrackerActivity;
import eu.ralnerel.ultimatechesttrackerforclash.dao.SettingsStore;
import eu.ralnerel.ultimatechesttrackerforclash.utils.ChestRotationAdapter;
import eu.ralnerel.ultimatechesttrackerforclash.utils.ChestUtils;
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

public class ChestRotationFragment extends Fragment {

    /**
     * Hides the soft keyboard tied to the window holding the given view; the position dialog calls
     * it before closing on valid input.
     */
    public static void hideKeyboard(final Context context, final View view) {
        InputMethodManager inputMethodManager = (InputMethodManager)  context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; views are looked up in onActivityCreated through the activity
        // once it is set up.
        return inflater.inflate(R.layout.fragment_rotation, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first interstitial from MainActivity is shown only outside the first run and only if
        // it has already loaded, so an unloaded ad is skipped rather than awaited.
        if(!MainActivity.firstRun) {
            InterstitialAd interstitialAdChestRotation = MainActivity.getInterstitialAds()[0];
            if(interstitialAdChestRotation.isLoaded())  {
                interstitialAdChestRotation.show();
            }
        }

        // Initializes mobile ads with the application context and the banner ad unit id string
        // before the banner request below.
        MobileAds.initialize(getActivity().getApplicationContext(),
                getResources().getString(R.string.banner_ad_unit_id));

        final AdView adView = getActivity().findViewById(R.id.adView);
        // The request is built with a test device id, so ads served to that device are test ads.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice("4796B50C8F2C9E134051E9179B820758").build();

        try {
            adView.loadAd(adRequest);
            // The banner becomes visible when an ad loads and is removed from layout with GONE
            // when the ad is closed.
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
        } catch (NullPointerException e) {
        }

        // The list is found in the activity's view hierarchy; the jump, compass and tutorial
        // handlers all scroll this one reference.
        final ListView chestList = getActivity().findViewById(R.id.chests_rotation);
        // The adapter gets its chests from ChestUtils.loadChests using MainActivity's instance;
        // their order defines the list positions used by the jump, compass and tutorial code.
        final ChestRotationAdapter chestRotationAdapter = new ChestRotationAdapter(getActivity(), ChestUtils.loadChests(MainActivity.getInstance()));

        chestList.setAdapter(chestRotationAdapter);

        // When a current chest is known its id doubles as the list position, so the list opens
        // scrolled to it; otherwise it starts at the top.
        if(ChestUtils.hasSelectedChest()) {
            chestList.setSelection(ChestUtils.getCurrentChest().getId());
        }

        // Item 0 is marked checked whatever chest is current.
        chestList.setItemChecked(0, true);

        ImageView imageView_info = getActivity().findViewById(R.id.imageView_info);
        // Each icon gets ChestUtils' press animation before its click listener.
        ChestUtils.addPressAnimation(imageView_info);
        imageView_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens InfoTrackerActivity from this fragment's activity.
                getActivity().startActivity(new Intent(getActivity(), InfoTrackerActivity.class));
            }
        });

        ImageView imageView_jump = getActivity().findViewById(R.id.imageView_forward);

        ChestUtils.addPressAnimation(imageView_jump);
        imageView_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The jump dialog is created with no positive listener; the real one is set in
                // onShow so a press can leave the dialog open, since AlertDialog's own button
                // handling would dismiss it first.
                final LayoutInflater factory = LayoutInflater.from(getActivity());
                final View textEntryView = factory.inflate(R.layout.dialog_input_jumptopos, null);

                final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setView(textEntryView);

                // The input field belongs to the inflated dialog layout, so it is looked up there
                // rather than in the activity.
                final EditText text = textEntryView.findViewById(R.id.inputPos);

                final AlertDialog dialog = alert
                        .setCancelable(true)
                        .setPositiveButton(getResources().getString(R.string.go), null)
                        .setNegativeButton(android.R.string.cancel, null).create();

                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        // getButton returns the button only once the dialog is shown, which is why
                        // this lookup sits in onShow.
                        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Empty input maps to an out-of-range position
                                final int i;
                                if(text.getText().toString().isEmpty()) {
                                    i = 999;
                                } else {
                                    i = Integer.parseInt(text.getText().toString());
                                }
                                // The check and scroll run as a message posted to the list, after
                                // any pending layout, with i captured as final.
                                chestList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Accepts positions below 240: typing 12 dismisses the
                                        // dialog, scrolls to item 12 and toasts done, while empty
                                        // input (999) or 250 shows invalid_position and keeps the
                                        // dialog open for another try.
                                        if(i < 240) {
                                            dialog.dismiss();
                                            chestList.setSelection(i);
                                            // getChildAt indexes the views currently attached to
                                            // the list, so v can be null and focus is then
                                            // skipped.
                                            View v = chestList.getChildAt(i);
                                            if(v != null) {
                                                v.requestFocus();
                                            }
                                            ChestUtils.showToast(MainActivity.getInstance(), getResources().getString(R.string.done));
                                        } else {
                                            ChestUtils.showToast(MainActivity.getInstance(), getResources().getString(R.string.invalid_position));
                                        }
                                    }
                                });
                            }
                        });
                    }
                });

                dialog.show();
            }
        });

        ImageView imageView_compass = getActivity().findViewById(R.id.imageView_compass);
        ChestUtils.addPressAnimation(imageView_compass);
        // Which listener the compass gets is decided once, during this setup: with no selected
        // chest at that moment, every press only shows unknown_position.
        imageView_compass.setOnClickListener(ChestUtils.hasSelectedChest() ? new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current chest id is read on each press, so a chest selected since setup is
                // followed.
                final int position = ChestUtils.getCurrentChest().getId();

                chestList.post(new Runnable() {
                    @Override
                    public void run() {
                        chestList.setSelection(position);
                        View v = chestList.getChildAt(position);
                        if(v != null) {
                            v.requestFocus();
                        }
                    }
                });
                // The toast is shown right away, before the posted scroll runs.
                ChestUtils.showToast(MainActivity.getInstance(), getResources().getString(R.string.done));
            }
        } : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChestUtils.showToast(getActivity(), getResources().getString(R.string.unknown_position));
            }
        });

        // First-run tutorial: a chain of tooltips ending with a dialog asking for the current position
        if(MainActivity.firstRun) {

            // Each tutorial tooltip is modal, centred over the root view and ignores touches
            // inside and outside, so only its skip and next buttons from tooltip_tutorial_layout
            // move the tutorial on.
            final SimpleTooltip tooltip_wt_1 = new SimpleTooltip.Builder(getActivity())
                    .anchorView(getActivity().findViewById(R.id.chests_rotation).getRootView())
                    .transparentOverlay(false)
                    .dismissOnOutsideTouch(false)
                    .dismissOnInsideTouch(false)
                    .modal(true)
                    .showArrow(false)
                    .gravity(Gravity.CENTER)
                    .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                    .text(getActivity().getResources().getString(R.string.wt_1))
                    .build();

            // The tutorial begins as soon as the list and icons are wired.
            tooltip_wt_1.show();

            // The buttons are found inside the tooltip's own content view, not the activity.
            ChestUtils.addPressAnimation(tooltip_wt_1.findViewById(R.id.btnSkip));
            ChestUtils.addPressAnimation(tooltip_wt_1.findViewById(R.id.btnNext));

            tooltip_wt_1.findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Skip passes the activity and this tooltip to ChestUtils.showSkipDialog.
                    ChestUtils.showSkipDialog(getActivity(), tooltip_wt_1);
                }
            });

            tooltip_wt_1.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Next closes the current tooltip, guarded by isShowing, before building the
                    // following step.
                    if(tooltip_wt_1.isShowing()) {
                        tooltip_wt_1.dismiss();
                    }

                    // Scrolls smoothly to position 239, the last one the position checks accept,
                    // while the second tooltip is shown.
                    chestList.smoothScrollToPosition(239);

                    // Second step, text wt_1_1, built with the same settings and wired the same
                    // way as the first.
                    final SimpleTooltip tooltip_wt_1_1 = new SimpleTooltip.Builder(getActivity())
                            .anchorView(getActivity().findViewById(R.id.chests_rotation).getRootView())
                            .transparentOverlay(false)
                            .dismissOnOutsideTouch(false)
                            .dismissOnInsideTouch(false)
                            .modal(true)
                            .showArrow(false)
                            .gravity(Gravity.CENTER)
                            .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                            .text(getActivity().getResources().getString(R.string.wt_1_1))
                            .build();

                    tooltip_wt_1_1.show();

                    ChestUtils.addPressAnimation(tooltip_wt_1_1.findViewById(R.id.btnSkip));
                    ChestUtils.addPressAnimation(tooltip_wt_1_1.findViewById(R.id.btnNext));

                    tooltip_wt_1_1.findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            ChestUtils.showSkipDialog(getActivity(), tooltip_wt_1_1);
                        }
                    });

                    tooltip_wt_1_1.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if(tooltip_wt_1_1.isShowing()) {
                                tooltip_wt_1_1.dismiss();
                            }

                            // Third step, text wt_2; its next button leads to the current-position
                            // dialog instead of another tooltip.
                            final SimpleTooltip tooltip_wt_2 = new SimpleTooltip.Builder(getActivity())
                                    .anchorView(getActivity().findViewById(R.id.chests_rotation).getRootView())
                                    .transparentOverlay(false)
                                    .dismissOnOutsideTouch(false)
                                    .dismissOnInsideTouch(false)
                                    .modal(true)
                                    .showArrow(false)
                                    .gravity(Gravity.CENTER)
                                    .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                                    .text(getActivity().getResources().getString(R.string.wt_2))
                                    .build();

                            tooltip_wt_2.show();

                            ChestUtils.addPressAnimation(tooltip_wt_2.findViewById(R.id.btnSkip));
                            ChestUtils.addPressAnimation(tooltip_wt_2.findViewById(R.id.btnNext));

                            tooltip_wt_2.findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    ChestUtils.showSkipDialog(getActivity(), tooltip_wt_2);
                                }
                            });

                            tooltip_wt_2.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    if(tooltip_wt_2.isShowing()) {
                                        tooltip_wt_2.dismiss();
                                    }

                                    final LayoutInflater factory = LayoutInflater.from(getActivity());
                                    // Inflated with no parent, as the dialog supplies its own
                                    // container.
                                    final View textEntryView = factory.inflate(R.layout.dialog_input_currentpos, null);

                                    final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                                    alert.setView(textEntryView);

                                    final EditText text = textEntryView.findViewById(R.id.inputChestID_);

                                    // Not cancelable, so back presses and outside taps cannot
                                    // close it; only the two buttons, rewired in onShow so the
                                    // positive one can stay open on bad input, end the tutorial.
                                    final AlertDialog dialog = alert
                                            .setCancelable(false)
                                            .setPositiveButton(getActivity().getResources().getString(R.string.dialog_wt_positive), null)
                                            .setNegativeButton(getActivity().getResources().getString(R.string.dialog_wt_negative), null).create();

                                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                        @Override
                                        public void onShow(DialogInterface dialogInterface) {
                                            Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                            b.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    final int i;
                                                    if(text.getText().toString().isEmpty()) {
                                                        i = 999;
                                                    } else {
                                                        i = Integer.parseInt(text.getText().toString());
                                                    }

                                                    // Accepts 0 to 239: typing 17 hides the keyboard,
                                                    // stores 17 with SettingsStore.setChestId, closes
                                                    // the dialog and opens fragment 1; empty input (999)
                                                    // or 240 reveals textViewError_input and leaves the
                                                    // dialog up.
                                                    if(i <= 239 && i >= 0) {
                                                        hideKeyboard(getActivity(), text);
                                                        SettingsStore.setChestId(i);
                                                        dialog.dismiss();
                                                        MainActivity.getInstance().selectFragment(1);
                                                    } else {
                                                        final TextView textViewError_input = textEntryView.findViewById(R.id.textViewError_input);
                                                        textViewError_input.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            });

                                            // The negative button skips entering a position: it
                                            // closes the dialog and opens fragment 1 without
                                            // storing anything.
                                            Button button_skip = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                            button_skip.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialog.dismiss();
                                                    MainActivity.getInstance().selectFragment(1);
                                                }
                                            });
                                        }
                                    });

                                    // Showing the dialog triggers onShow, which installs both
                                    // button listeners.
                                    dialog.show();
                                }
                            });
                        }
                    });
                }
            });
        }
    }
}
