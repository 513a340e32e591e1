/*
 * Plays a three-stage splash animation, then asks the user to choose between cycle tracking and
 * stats tracking. onActivityCreated chains the stages through animation listeners: the background
 * fades in, the text fades in when that ends, and the text shakes when that ends. Only the end of
 * the shake runs the connectivity check, clears the splash images, loads the main background and
 * opens a modal tooltip. The tooltip's two buttons call showCycleOrStatsDialog, whose OK button
 * writes CYCLE_OR_STATS to SettingsStore and switches fragment through MainActivity, with
 * MainActivity.firstRun deciding which fragment call is used and whether the drawer gets locked.
 */
package eu.ralnerel.ultimatechesttrackerforclash.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import eu.ralnerel.ultimatechesttrackerforclash.MainActivity;
import eu.ralnerel.ultimatechesttrackerforclash.R;
import eu.ralnerel.ultimatechesttrackerforclash.dao.SettingsStore;
import eu.ralnerel.ultimatechesttrackerforclash.utils.ChestUtils;
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

public class SplashFragment extends Fragment {

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splashscreen, container, false);
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The images are found through the activity rather than through the view returned by
        // onCreateView, which works because by onActivityCreated the fragment's layout is part of
        // the activity's hierarchy. Glide loads each drawable into its ImageView without this
        // method waiting for it.
        final ImageView bg = (ImageView)getActivity().findViewById(R.id.img_bg_splash);
        Glide.with(this).load(R.drawable.background_ucrct).into(bg);
        final ImageView text = (ImageView)getActivity().findViewById(R.id.img_text_splash);
        Glide.with(this).load(R.drawable.splashscreen_text).into(text);

        // setDuration runs after ChestUtils.loadFadeIn returns, so the background fade lasts 3000
        // ms whatever duration that helper set; the text fade below is used exactly as the helper
        // returns it.
        Animation fadeInAnim = ChestUtils.loadFadeIn(getActivity(), 5000);
        fadeInAnim.setDuration(3000);
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility is set here rather than before startAnimation, so the moment the
                // background appears is tied to the start of its fade.
                bg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each stage is started from the previous stage's onAnimationEnd, which fixes the
                // order: background fade, then text fade, then shake. This inner stage takes
                // MainActivity.getInstance() as its context instead of getActivity().
                Animation fadeInAnim = ChestUtils.loadFadeIn(MainActivity.getInstance(), 1000);
                fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        text.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation1) {
                        // The shake comes from R.anim.shake with its duration forced to 2000 ms,
                        // and its end callback is the point where the whole splash sequence
                        // finishes.
                        Animation animShake = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.shake);
                        animShake.setDuration(2000);
                        animShake.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation2) {

                            }
                            @Override
                            public void onAnimationRepeat(Animation animation2) {}

                            @Override
                            public void onAnimationEnd(Animation animation2) {
                                // Connectivity is checked once, after the shake. The dialog is not
                                // cancelable, so back presses and outside touches do not close it,
                                // and only its OK and Cancel buttons act.
                                if(!ChestUtils.isOnline(getActivity())){
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.try_again).setMessage(R.string.dialog_no_internet).setIcon(null).setCancelable(false);
                                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // OK checks the connection again. If online, the
                                            // dialog is dismissed. If still offline, a toast is
                                            // shown and builder.show() creates and shows a fresh
                                            // dialog from the same builder, so the prompt keeps
                                            // coming back until the device is online or Cancel is
                                            // pressed.
                                            if(ChestUtils.isOnline(getActivity())){
                                                dialog.dismiss();
                                            }else {
                                                ChestUtils.showToast(getActivity(), getString(R.string.dialog_no_internet));
                                                builder.show();
                                            }
                                        }
                                    });
                                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cancel shows the same no-internet toast and finishes
                                            // the main activity instead of letting the app
                                            // continue.
                                            ChestUtils.showToast(getActivity(), getString(R.string.dialog_no_internet));
                                            MainActivity.getInstance().finish();
                                        }
                                    });
                                    // show() does not block, so the code after this if runs
                                    // straight away and the tooltip below is built while the
                                    // dialog is still on screen.
                                    builder.show();
                                }
                                ((ViewGroup)bg.getParent()).removeAllViews();

                                // The line above emptied the background's parent, which removes bg
                                // itself and any sibling views. The main screen background is then
                                // loaded into bg_main, found through the activity.
                                Glide.with(MainActivity.getInstance()).load(R.drawable.background_modern).into((ImageView)getActivity().findViewById(R.id.bg_main));

                                // The tooltip is anchored to the root view and centred. It is
                                // modal and ignores touches both inside and outside, so the user
                                // can leave it only through the two buttons wired below.
                                final SimpleTooltip trackingTooltip = new SimpleTooltip.Builder(MainActivity.getInstance())
                                        .anchorView(getActivity().findViewById(R.id.main_content).getRootView())
                                        .transparentOverlay(true)
                                        .dismissOnOutsideTouch(false)
                                        .dismissOnInsideTouch(false)
                                        .modal(true)
                                        .showArrow(false)
                                        .gravity(Gravity.CENTER)
                                        .contentView(R.layout.tooltip_choose_tracking, R.id.text_tooltip_tracking)
                                        .text(R.string.wt_choose_tracking)
                                        .build();

                                trackingTooltip.show();
                                ChestUtils.addPressAnimation(trackingTooltip.findViewById(R.id.btn_cycle));
                                ChestUtils.addPressAnimation(trackingTooltip.findViewById(R.id.btn_stats));

                                // Both buttons pass the same tooltip so that
                                // showCycleOrStatsDialog can dismiss it once the user confirms.
                                // The boolean picks cycle (true) or stats (false).
                                trackingTooltip.findViewById(R.id.btn_cycle).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        showCycleOrStatsDialog(getActivity(), trackingTooltip, true);
                                    }
                                });

                                trackingTooltip.findViewById(R.id.btn_stats).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        showCycleOrStatsDialog(getActivity(), trackingTooltip, false);
                                    }
                                });
                            }

                        });
                        text.startAnimation(animShake);
                    }
                });
                text.startAnimation(fadeInAnim);
            }
        });
        bg.startAnimation(fadeInAnim);
    }


    /**
     * Builds a confirmation dialog from dialog_input_currentpos with its EditText hidden, so only
     * the text for the chosen mode is shown. OK and Cancel are registered with null listeners and
     * replaced in onShow, because getButton returns the buttons only once the dialog is shown.
     * Once OK has its own View listener it no longer dismisses the dialog by itself, so the
     * handler dismisses it explicitly. Cancel closes only the dialog and leaves the tooltip up, so
     * the user can choose again.
     */
    public static void showCycleOrStatsDialog(final Context context, final SimpleTooltip tooltip, final boolean cycle){
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
        final View mView = layoutInflaterAndroid.inflate(
                R.layout.dialog_input_currentpos, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context);
        alertDialogBuilderUserInput.setView(mView);

        final TextView info = (TextView) mView
                .findViewById(R.id.view2);
        info.setText(cycle ? R.string.about_choose_cycle : R.string.about_choose_stats);

        final EditText userInput = (EditText) mView
                .findViewById(R.id.inputChestID_);
        userInput.setVisibility(View.GONE);

        alertDialogBuilderUserInput
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null);

        final AlertDialog alertDialog = alertDialogBuilderUserInput.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveB = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // On OK the tooltip is dismissed if it is still showing, and dimScreenMain
                        // is hidden before the dialog closes. For cycle, a first run goes through
                        // selectFragment(2) and leaves the drawer unlocked; otherwise
                        // TrackerFragment is shown and the drawer is locked. For stats,
                        // StatsFragment is always shown, and the drawer is locked unless this is
                        // the first run.
                        if(tooltip.isShowing()) tooltip.dismiss();
                        MainActivity.getInstance().findViewById(R.id.dimScreenMain).setVisibility(View.GONE);
                        alertDialog.dismiss();
                        if(cycle){
                            SettingsStore.putString(context, "CYCLE_OR_STATS", "CYCLE");
                            if(!MainActivity.firstRun){
                                MainActivity.getInstance().showFragment(new TrackerFragment());
                                lockDrawer();
                            }else{
                                MainActivity.getInstance().selectFragment(2);
                            }
                        }else{
                            SettingsStore.putString(context, "CYCLE_OR_STATS", "STATS");
                            MainActivity.getInstance().showFragment(new StatsFragment());
                            if(!MainActivity.firstRun)
                                lockDrawer();
                            else
                                return;
                        }
                    }
                });
                Button negativeB = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Called only from the OK handler above and only when MainActivity.firstRun is false, so a
     * choice made on the first run leaves the drawer usable.
     */
    private static void lockDrawer(){
        MainActivity.getInstance().setDrawerEnabled(false);
    }

}
