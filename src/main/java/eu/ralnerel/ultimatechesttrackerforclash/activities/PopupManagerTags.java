/*
 * Popup for managing saved player tags, backed by a PlayerStatsDao that is opened in onCreate and
 * closed in onDestroy. A RecyclerView lists every stored tag through TagListAdapter. Its callbacks
 * either close the popup and show stats for the chosen tag, or recheck the five-tag cap after a
 * removal. The add row opens a dialog that cleans and checks a typed tag, then closes the popup
 * and hands the tag to PlayerStatsFragment.fetchPlayer.
 */
package eu.ralnerel.ultimatechesttrackerforclash.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import eu.ralnerel.ultimatechesttrackerforclash.R;
import eu.ralnerel.ultimatechesttrackerforclash.dao.SettingsStore;
import eu.ralnerel.ultimatechesttrackerforclash.fragments.ChestRotationFragment;
import eu.ralnerel.ultimatechesttrackerforclash.fragments.PlayerStatsFragment;
import eu.ralnerel.ultimatechesttrackerforclash.fragments.StatsFragment;
import eu.ralnerel.ultimatechesttrackerforclash.model.PlayerLocal;
import eu.ralnerel.ultimatechesttrackerforclash.utils.ChestUtils;
import eu.ralnerel.ultimatechesttrackerforclash.utils.PlayerStatsDao;
import eu.ralnerel.ultimatechesttrackerforclash.utils.TagListAdapter;
import eu.ralnerel.ultimatechesttrackerforclash.utils.TagListAdapter.TagActionListener;

public class PopupManagerTags extends Activity {
    /**
     * Database handle shared by onCreate, the adapter and the cap checks. It is open from onCreate
     * until onDestroy.
     */
    private PlayerStatsDao tagManager;
    private boolean tagSaved = true;
    private PlayerLocal playerRecord;


    /**
     * Builds and shows the tag input dialog, prefilled with the saved PLAYER_TAG and using the
     * bundled font.
     */
    private void showTagDialog(final Context context) {
        final View dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_input_playertag, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogLayout);
        final EditText input = (EditText) dialogLayout.findViewById(R.id.input_tag);
        input.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/supercell.ttf"));
        input.setText(SettingsStore.getString(context, "PLAYER_TAG"));
        input.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Each edit is cleaned the same way as on OK: uppercased, with anything not a letter
            // or digit removed, so "#ab 1c" becomes "AB1C". An empty field hides the error instead
            // of flagging it, so clearing the box shows no warning.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String tag = s.toString().toUpperCase().replaceAll("[^a-zA-Z0-9]", "");
                boolean invalidTag = !tag.isEmpty() && !StatsFragment.isValidPlayerTag(tag);
                dialogLayout.findViewById(R.id.input_tag_error).setVisibility(invalidTag ? View.VISIBLE : View.GONE);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // The OK button is given a null listener here and a real one in onShow. A listener set on
        // the shown button replaces the builder's auto-dismiss, so an invalid tag keeps the dialog
        // open with the error visible.
        final AlertDialog dialog = builder.setCancelable(true).setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null).create();
        dialog.setOnShowListener(new OnShowListener() {
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        String tag = input.getText().toString().toUpperCase().replaceAll("[^a-zA-Z0-9]", "");

                        // An empty tag is rejected on OK, even though the live check above lets an
                        // empty field go without an error.
                        if (tag.isEmpty() || !StatsFragment.isValidPlayerTag(tag)) {
                            dialogLayout.findViewById(R.id.input_tag_error).setVisibility(View.VISIBLE);
                        } else {
                            ChestRotationFragment.hideKeyboard(context, input);
                            dialog.dismiss();
                            tagSaved = false;

                            // The popup closes before the fetch starts, so the fetch result is
                            // shown outside this popup.
                            finish();
                            PlayerStatsFragment.fetchPlayer(tag);
                        }
                    }
                });
                // Cancel hides the keyboard and dismisses without saving anything.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChestRotationFragment.hideKeyboard(context, input);
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_manage_tags);

        getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The DAO must be open before findPlayer, count and getAll are called below. onDestroy
        // closes it.
        tagManager = new PlayerStatsDao(this);
        tagManager.open();
        // Looks up the stored record for the tag currently saved in settings.
        playerRecord = tagManager.findPlayer(SettingsStore.getString(this, "PLAYER_TAG"));
        ((ImageView) findViewById(R.id.outside_fw_tagmanager)).setVisibility(View.GONE);
        ImageView btnClose = (ImageView) findViewById(R.id.btn_close_tagsmanager);
        ChestUtils.addPressAnimation(btnClose);
        btnClose.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        View btnAddTag = findViewById(R.id.areaAddTag);
        ChestUtils.addPressAnimation(btnAddTag);
        // Five is the tag cap, and the add row is hidden once it is reached. Keep this in step
        // with the same check in onTagRemoved.
        if (tagManager.count() == 5) {
            btnAddTag.setVisibility(View.GONE);
        } else {
            btnAddTag.setVisibility(View.VISIBLE);
        }
        // Keeps the activity as a Context for the click listener, because inside the anonymous
        // class this is the listener itself.
        final Context activity = this;
        btnAddTag.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showTagDialog(activity);
            }
        });

        RecyclerView lvTags = (RecyclerView) findViewById(R.id.lvTags);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.scrollToPosition(0);
        lvTags.setLayoutManager(mLayoutManager);
        final View addTagArea = btnAddTag;
        // The adapter receives the application context, the open DAO and the current list from
        // getAll. Its callbacks drive this popup.
        lvTags.setAdapter(new TagListAdapter(getApplicationContext(), tagManager, tagManager.getAll(), new TagActionListener() {
            @Override
            public void onTagSelected() {
                finish();
                PlayerStatsFragment.showPlayerStats();
            }

            @Override
            public void onTagRemoved() {
                // Rechecks the cap after a delete. Going from five tags to four brings the add row
                // back.
                addTagArea.setVisibility(tagManager.count() == 5 ? View.GONE : View.VISIBLE);
            }
        }));
    }

    /**
     * Closes the DAO that onCreate opened. Without this, the database handle outlives the popup.
     */
    protected void onDestroy() {
        super.onDestroy();
        tagManager.close();
    }
}
