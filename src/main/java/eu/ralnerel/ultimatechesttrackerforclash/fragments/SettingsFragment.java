/*
 * Sets up the settings screen once its host activity exists: an update check, a help popup, a
 * floating-window switch with size and opacity sliders, a tracking-method chooser, a banner ad
 * and, on first run, a chained tutorial. The switch listener and onActivityResult work together
 * through request code 1234 and the permissionJustGranted flag. When permission is granted, the
 * floating window is started from onActivityResult and not a second time from the listener. Slider
 * changes are written to SettingsStore and applied straight to the overlay view through
 * FloatingWindowIcon's static window manager and chat head. Views are looked up through the
 * activity, so the layout from onCreateView must already be attached when onActivityCreated runs.
 */
package eu.ralnerel.ultimatechesttrackerforclash.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.danielemaddaluno.androidupdatechecker.UpdateRunnable;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import eu.ralnerel.ultimatechesttrackerforclash.FloatingWindowIcon;
import eu.ralnerel.ultimatechesttrackerforclash.MainActivity;
import eu.ralnerel.ultimatechesttrackerforclash.R;
import eu.ralnerel.ultimatechesttrackerforclash.activities.HelpPopup;
import eu.ralnerel.ultimatechesttrackerforclash.dao.SettingsStore;
import eu.ralnerel.ultimatechesttrackerforclash.utils.ChestUtils;
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

public class SettingsFragment extends Fragment {
    /**
     * Set by onActivityResult just before it turns the switch on. The switch listener then skips
     * its own delayed start of the floating window, which onActivityResult has already done, and
     * clears the flag again.
     */
    private boolean permissionJustGranted = false;
    /**
     * Holds this fragment so the anonymous listeners, where this means the listener, can pass the
     * fragment to the overlay permission request.
     */
    private Fragment fragment;

    /**
     * Sets the label from the stored CYCLE_OR_STATS value: "STATS" and "CYCLE" each pick their
     * string resource, and any other value leaves the label's current text unchanged.
     */
    private void updateTrackingMethodLabel(TextView trackingMethodTextView) {
        String value = SettingsStore.getString(getActivity(), "CYCLE_OR_STATS");
        if (value.equals("STATS")) {
            trackingMethodTextView.setText(R.string.settings_tracking_method_stats);
        } else if (value.equals("CYCLE")) {
            trackingMethodTextView.setText(R.string.settings_tracking_method_cycle);
        }
    }

    /**
     * Wires up the settings controls after the activity's onCreate, when the fragment's inflated
     * view is in the activity's hierarchy; the getActivity().findViewById lookups below depend on
     * that.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragment = this;

        // The second interstitial in MainActivity's array is shown on entry only when this is not
        // the first run and only if it has already loaded; on first run the tutorial at the end
        // takes the screen instead.
        if (!MainActivity.firstRun) {
            InterstitialAd mInterstitialAd = MainActivity.getInterstitialAds()[1];
            if (mInterstitialAd.isLoaded()) mInterstitialAd.show();
        }
        // Check for updates
        final TextView checkUpdates = (TextView) getActivity().findViewById(R.id.checkUpdates);
        ChestUtils.addPressAnimation(checkUpdates);
        checkUpdates.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The Handler is created inside the click callback on the main thread, so the
                // update runnable gets a handler bound to the main looper.
                new UpdateRunnable(getActivity(), new Handler()).force(true).start();
            }

        });
        // Help
        final TextView help = (TextView) getActivity().findViewById(R.id.help);
        ChestUtils.addPressAnimation(help);
        help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), HelpPopup.class));
            }
        });

        // Floating Window
        final SwitchCompat floatingWindowSwitch = (SwitchCompat) getActivity().findViewById(R.id.switch1);
        // All floating-window setup, including the sliders and the switch listener, is skipped
        // when the layout has no switch1 view.
        if (floatingWindowSwitch != null) {
            // The switch is shown on only if the stored preference is on and overlay permission is
            // still held. A permission revoked elsewhere therefore shows the switch off while the
            // stored flag stays true, because the listener is attached only later and this call
            // does not trigger it.
            floatingWindowSwitch.setChecked(SettingsStore.isFloatingWidget() &&
                    ChestUtils.hasOverlayPermission(getActivity()));

            final View resizeView = getActivity().findViewById(R.id.resizeFw);
            final View alphaView = getActivity().findViewById(R.id.alphaFw);

            // Show "Resize" and "Opacity" only while the switch is on
            if (floatingWindowSwitch.isChecked()) {
                resizeView.setVisibility(View.VISIBLE);
                alphaView.setVisibility(View.VISIBLE);
            } else {
                resizeView.setVisibility(View.GONE);
                alphaView.setVisibility(View.GONE);
            }
            // RESIZE
            SeekBar seekSize = (SeekBar) getActivity().findViewById(R.id.seekBarSize);
            // Progress is restored before the listener is attached, so restoring it neither writes
            // it back nor touches the window.
            seekSize.setProgress(SettingsStore.getFloatingWidgetSize());
            seekSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                    // The raw progress is stored and also used as both width and height in pixels,
                    // so progress 120 gives a 120 by 120 chat head.
                    SettingsStore.setFloatingWidgetSize(i);
                    final WindowManager windowManager = FloatingWindowIcon.getWindowManager();
                    RelativeLayout mChatHead = FloatingWindowIcon.getChatHead();
                    // Any failure here, such as no chat head existing while the floating window is
                    // off, is ignored; the new size has already been saved above.
                    try {
                        WindowManager.LayoutParams params = (WindowManager.LayoutParams) mChatHead.getLayoutParams();

                        params.width = i;
                        params.height = i;
                        windowManager.updateViewLayout(mChatHead, params);
                        // After the resize, FloatingWindowIcon's instance is handed the icon's
                        // current x through updatePosition.
                        FloatingWindowIcon.getInstance().updatePosition(params.x);
                    } catch (Exception ignore) {

                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // OPACITY
            SeekBar seekAlpha = (SeekBar) getActivity().findViewById(R.id.seekBarAlpha);
            // As with size, the stored opacity is restored before the listener is attached, so
            // this does not trigger a save.
            seekAlpha.setProgress(SettingsStore.getFloatingWidgetAlpha());
            seekAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    // Progress counts tenths of opacity: progress 7 gives alpha 0.7 and progress
                    // 10 gives 1.0.
                    float alpha = progress / 10f;
                    // The integer progress is what gets stored, not the float alpha.
                    SettingsStore.setFloatingWidgetAlpha(progress);

                    final WindowManager windowManager = FloatingWindowIcon.getWindowManager();
                    RelativeLayout mChatHead = FloatingWindowIcon.getChatHead();
                    try {
                        // A null chat head, when no floating window exists, is caught and logged
                        // so the callback carries on.
                        mChatHead.setAlpha(alpha);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Passing the unchanged layout params back through the window manager
                        // makes it lay out the overlay view again after the alpha change; failures
                        // are ignored.
                        WindowManager.LayoutParams params = (WindowManager.LayoutParams) mChatHead.getLayoutParams();
                        windowManager.updateViewLayout(mChatHead, params);
                    } catch (Exception ignore) {}
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Attached after the initial setChecked, so restoring the state above does not run it.
            // Calls to setChecked made inside it do re-enter it.
            floatingWindowSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean switchChecked) {
                    if (switchChecked) {
                        final TextView noPerm = (TextView) getActivity().findViewById(R.id.fw_noperm);
                        // Without permission, the request is launched with code 1234, the warning
                        // is shown and the switch is flipped back off. That nested call runs the
                        // off branch and persists false, and onActivityResult turns the switch on
                        // later if permission is granted.
                        if (!ChestUtils.hasOverlayPermission(getActivity())) {
                            ChestUtils.requestOverlayPermission(MainActivity.getInstance(), fragment, 1234);
                            noPerm.setVisibility(View.VISIBLE);
                            floatingWindowSwitch.setChecked(false);
                        } else {
                            // When onActivityResult turned the switch on, it has already started
                            // the window and shown the controls, so this branch only clears the
                            // flag.
                            if (!permissionJustGranted) {
                                // Starting the window, showing the size and opacity rows and
                                // hiding the warning are posted to run 200 ms later on the main
                                // thread instead of inside the toggle callback.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ChestUtils.startFloatingWindow();
                                        resizeView.setVisibility(View.VISIBLE);
                                        alphaView.setVisibility(View.VISIBLE);
                                        noPerm.setVisibility(View.GONE);
                                    }
                                }, 200);
                            }
                            // The flag is cleared on both paths of this branch, so it affects only
                            // the single listener call that onActivityResult triggers.
                            permissionJustGranted = false;
                        }
                    } else {
                        // Before the window stops, the chat head's x and y are saved so its
                        // position is kept. With no chat head, the NullPointerException is ignored
                        // and the stored position stays as it was.
                        RelativeLayout mChatHead = FloatingWindowIcon.getChatHead();
                        try {
                            WindowManager.LayoutParams params = (WindowManager.LayoutParams) mChatHead.getLayoutParams();
                            SettingsStore.setFloatingWidgetX(params.x);
                            SettingsStore.setFloatingWidgetY(params.y);
                        } catch (NullPointerException ignore) {}
                        ChestUtils.stopFloatingWindow();
                        resizeView.setVisibility(View.GONE);
                        alphaView.setVisibility(View.GONE);
                    }
                    // The switch's state after this change is persisted, so a re-entrant call
                    // above that turned it off is not overwritten.
                    SettingsStore.setFloatingWidget(buttonView.isChecked());
                }
            });
        }
        // Tracking method
        final TextView trackingMethodTextView = (TextView) getActivity().findViewById(R.id.textTrackingMethod);
        ChestUtils.addPressAnimation(trackingMethodTextView);
        trackingMethodTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A modal tooltip centered on the root view carries the cycle and stats buttons. A
                // touch outside dismisses it, while touches inside do not, and its dismiss
                // listener hides the dim overlay again.
                final SimpleTooltip toolTip =
                        new SimpleTooltip.Builder(getActivity())
                                .anchorView(getActivity().findViewById(R.id.main_content).getRootView())
                                .transparentOverlay(true)
                                .dismissOnOutsideTouch(true)
                                .dismissOnInsideTouch(false)
                                .onDismissListener(new SimpleTooltip.OnDismissListener() {
                                    @Override
                                    public void onDismiss(SimpleTooltip dismissed) {
                                        getActivity().findViewById(R.id.dimScreenMain).setVisibility(View.GONE);
                                    }
                                })
                                .modal(true)
                                .showArrow(false)
                                .gravity(Gravity.CENTER)
                                .contentView(R.layout.tooltip_choose_tracking, R.id.text_tooltip_tracking)
                                .text(R.string.wt_choose_tracking)
                        .build();

                // Show tooltip menu
                toolTip.show();
                // The dim overlay is made visible only after show(); the tooltip's onDismiss is
                // the only place that hides it.
                getActivity().findViewById(R.id.dimScreenMain).setVisibility(View.VISIBLE);
                ChestUtils.addPressAnimation(toolTip.findViewById(R.id.btn_cycle));
                ChestUtils.addPressAnimation(toolTip.findViewById(R.id.btn_stats));

                // Both buttons pass the open tooltip to SplashFragment.showCycleOrStatsDialog,
                // with true for cycle and false for stats.
                toolTip.findViewById(R.id.btn_cycle).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SplashFragment.showCycleOrStatsDialog(getActivity(), toolTip, true);
                    }
                });
                toolTip.findViewById(R.id.btn_stats).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SplashFragment.showCycleOrStatsDialog(getActivity(), toolTip, false);
                    }
                });
            }

        });
        // The label is filled once here from the stored value, when the screen is set up.
        updateTrackingMethodLabel(trackingMethodTextView);

        // Banner ads
        final AdRequest adRequest;
        // Initializes the mobile ads SDK with the banner_ad_unit_id string before the banner
        // request is built and loaded.
        MobileAds.initialize(getActivity().getApplicationContext(), getResources().getString(R.string.banner_ad_unit_id));
        final AdView adView = (AdView) getActivity().findViewById(R.id.adView);
        // The request registers one test device id, so that device receives test ads rather than
        // live ones.
        adRequest = new AdRequest
                .Builder()
                .addTestDevice("4796B50C8F2C9E134051E9179B820758")
                .build();

        // A missing adView makes loadAd throw NullPointerException. That is caught here so the
        // rest of setup, including the tutorial, still runs.
        try {
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // When an opened ad is closed, the banner view is hidden.
                    adView.setVisibility(View.GONE);
                }
            });
        } catch (NullPointerException e) {
        }

        // Tutorial
        if (MainActivity.firstRun) {
            // First tutorial step: a modal tooltip centered on the root view with Skip and Next
            // buttons. Neither outside nor inside touches dismiss it, so only those buttons move
            // the tutorial on.
            final SimpleTooltip toolTipApp = new SimpleTooltip.Builder(getActivity())
                    .anchorView(getActivity().findViewById(R.id.adView).getRootView())
                    .transparentOverlay(false)
                    .dismissOnOutsideTouch(false)
                    .dismissOnInsideTouch(false)
                    .modal(true)
                    .showArrow(false)
                    .gravity(Gravity.CENTER)
                    .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                    .text(getActivity().getResources().getString(R.string.wt_7))
                    .build();

            toolTipApp.show();
            ChestUtils.addPressAnimation(toolTipApp.findViewById(R.id.btnSkip));
            ChestUtils.addPressAnimation(toolTipApp.findViewById(R.id.btnNext));
            toolTipApp.findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skip hands the current tooltip to ChestUtils.showSkipDialog, which decides
                    // what happens to it.
                    ChestUtils.showSkipDialog(getActivity(), toolTipApp);
                }
            });
            // Next dismisses the current step if it is still showing before building the next one,
            // so only one tutorial tooltip is on screen at a time.
            toolTipApp.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remove current tooltip
                    if (toolTipApp.isShowing())
                        toolTipApp.dismiss();

                    // Second step: anchored below the floating-window row with a white background
                    // and the same Skip and Next handling as the first.
                    final SimpleTooltip toolTipFw =
                            new SimpleTooltip.Builder(getActivity())
                                    .anchorView(getActivity().findViewById(R.id.fw))
                                    .transparentOverlay(false)
                                    .dismissOnOutsideTouch(false)
                                    .dismissOnInsideTouch(false)
                                    .modal(true)
                                    .gravity(Gravity.BOTTOM)
                                    .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                                    .text(getActivity().getResources().getString(R.string.wt_8))
                                    .backgroundColor(Color.WHITE)
                                    .build();
                    // Show tooltip
                    toolTipFw.show();
                    ChestUtils.addPressAnimation(toolTipFw.findViewById(R.id.btnSkip));
                    ChestUtils.addPressAnimation(toolTipFw.findViewById(R.id.btnNext));
                    toolTipFw.findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChestUtils.showSkipDialog(getActivity(), toolTipFw);
                        }
                    });
                    toolTipFw.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Remove current tooltip
                            if (toolTipFw.isShowing())
                                toolTipFw.dismiss();

                            // Last step: anchored below the help row. Its Skip button is hidden
                            // and Next is relabeled as the finish button, so the only way forward
                            // is to complete the tutorial.
                            final SimpleTooltip toolTipHelp =
                                    new SimpleTooltip.Builder(getActivity())
                                            .anchorView(getActivity().findViewById(R.id.helpRow))
                                            .transparentOverlay(false)
                                            .dismissOnOutsideTouch(false)
                                            .dismissOnInsideTouch(false)
                                            .showArrow(false)
                                            .modal(true)
                                            .gravity(Gravity.BOTTOM)
                                            .contentView(R.layout.tooltip_tutorial_layout, R.id.textTooltip_tutorial)
                                            .text(getActivity().getResources().getString(R.string.wt_9))
                                            .build();
                            // Show tooltip
                            toolTipHelp.show();
                            ChestUtils.addPressAnimation(toolTipHelp.findViewById(R.id.btnSkip));
                            ChestUtils.addPressAnimation(toolTipHelp.findViewById(R.id.btnNext));
                            toolTipHelp.findViewById(R.id.btnSkip).setVisibility(View.GONE);
                            TextView btnFinish = (TextView) toolTipHelp.findViewById(R.id.btnNext);
                            btnFinish.setText(getActivity().getResources().getString(R.string.wt_finish));
                            btnFinish.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Remove current tooltip
                                    if (toolTipHelp.isShowing())
                                        toolTipHelp.dismiss();
                                    // App won't be anymore freshly installed
                                    MainActivity.firstRun = false;
                                    // Clearing firstRun in memory and storing created marks the
                                    // tutorial as done. With firstRun false, later visits to this
                                    // screen skip the tutorial and may show the interstitial.
                                    SettingsStore.setCreated(true);
                                    MainActivity.getInstance().setDrawerEnabled(false); // Disables the drawer
                                    // The drawer is opened from code so the closing tooltip can
                                    // point at the navigation view; dismissing that tooltip closes
                                    // it again.
                                    MainActivity.getInstance().drawerLayout.openDrawer(Gravity.START);
                                    // Show tooltip
                                    new SimpleTooltip.Builder(getActivity())
                                            .anchorView(MainActivity.getInstance().navigationView)
                                            .arrowColor(Color.WHITE)
                                            .backgroundColor(Color.WHITE)
                                            .text(R.string.swipe_right_drawer)
                                            .dismissOnOutsideTouch(true)
                                            .dismissOnInsideTouch(true)
                                            .onDismissListener(new SimpleTooltip.OnDismissListener() {
                                                @Override
                                                public void onDismiss(SimpleTooltip toolTip) {
                                                    MainActivity.getInstance().drawerLayout.closeDrawer(Gravity.START);
                                                    // After the drawer closes, a dialog that cannot be
                                                    // cancelled offers three choices: open the app store
                                                    // via openAppStore(true), cancel with no action, or
                                                    // send feedback by email.
                                                    new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle(getActivity().getResources().getString(R.string.wt_finish_dialog_title))
                                                            .setMessage(getActivity().getResources().getString(R.string.wt_finish_dialog_msg))
                                                            .setIcon(null)
                                                            .setPositiveButton(getActivity().getResources().getString(R.string.wt_finish_dialog_positive),
                                                                    new DialogInterface.OnClickListener() {

                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            ChestUtils.openAppStore(true);
                                                                        }
                                                                    })
                                                            .setNegativeButton(android.R.string.cancel, null)
                                                            .setNeutralButton(getActivity().getResources().getString(R.string.wt_finish_dialog_neutral), new DialogInterface.OnClickListener() {

                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // A SENDTO intent with a mailto URI is limited to
                                                                    // apps that handle mail; its subject and body come
                                                                    // from string resources.
                                                                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                                                                    emailIntent.setType("text/plain");
                                                                    emailIntent.putExtra(
                                                                            Intent.EXTRA_SUBJECT,
                                                                            getResources().getString(R.string.feedback_default_subject));
                                                                    emailIntent.putExtra(
                                                                            Intent.EXTRA_TEXT,
                                                                            getResources().getString(R.string.feedback_default_text));
                                                                    emailIntent.setData(Uri.parse("mailto:feedback@app.example"));
                                                                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                    // If no installed app can handle the intent, a toast
                                                                    // shows the error_no_app message instead of the
                                                                    // exception escaping.
                                                                    try {
                                                                        startActivity(emailIntent);
                                                                    } catch (ActivityNotFoundException anfe) {
                                                                        ChestUtils.showToast(getActivity(), getResources().getString(R.string.error_no_app));
                                                                    }
                                                                }
                                                            })
                                                            .show();
                                                }

                                            })
                                            .gravity(Gravity.END)
                                            .animated(true)
                                            .showArrow(true)
                                            .modal(true)
                                            .transparentOverlay(false)
                                            .build()
                                            .show();
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Handles the overlay-permission request that the switch started with code 1234. If permission
     * is granted, it starts the window, shows the controls and hides the warning. It then sets
     * permissionJustGranted before setChecked(true), so the listener call that this triggers does
     * not start the window again. If permission is still missing, only the warning is shown and
     * the switch stays off.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1234) {
            final SwitchCompat floatingWindowSwitch = (SwitchCompat) getActivity().findViewById(R.id.switch1);
            final TextView noPerm = (TextView) getActivity().findViewById(R.id.fw_noperm);
            if (ChestUtils.hasOverlayPermission(getActivity())) {
                ChestUtils.startFloatingWindow();
                final View resizeView = getActivity().findViewById(R.id.resizeFw);
                final View alphaView = getActivity().findViewById(R.id.alphaFw);
                resizeView.setVisibility(View.VISIBLE);
                alphaView.setVisibility(View.VISIBLE);
                noPerm.setVisibility(View.GONE);
                permissionJustGranted = true;
                floatingWindowSwitch.setChecked(true);
            } else {
                noPerm.setVisibility(View.VISIBLE);
            }
        }

        // The superclass is called for every request code, after this fragment's own handling of
        // 1234.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inflates the settings layout without attaching it, because the fragment system adds the
     * returned view to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        return rootView;
    }

}
