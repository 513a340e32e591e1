/*
 * Presents one chest and lets the user set their arena. A caller stores the chest type through the
 * static setChest and then launches the activity. onCreate fills the icon, name and description
 * from that type and selects the stored arena in a spinner. Any later choice by the user is
 * written back to SETTINGS_ARENA_NUMBER as a number counted from 1.
 */
package eu.ralnerel.ultimatechesttrackerforclash.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import eu.ralnerel.ultimatechesttrackerforclash.R;
import eu.ralnerel.ultimatechesttrackerforclash.dao.SettingsStore;
import eu.ralnerel.ultimatechesttrackerforclash.model.Chest;
import eu.ralnerel.ultimatechesttrackerforclash.model.Chest.ChestType;
import eu.ralnerel.ultimatechesttrackerforclash.utils.ArenaSpinnerAdapter;
import eu.ralnerel.ultimatechesttrackerforclash.utils.ChestUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Shows the chest passed to setChest: its icon, name and description, and the arena the player
 * is in, which the user can change. setChest must come before launch.
 */
public class ChestClickPopup extends Activity {
    /**
     * Static, so every instance shows whichever chest was set last.
     */
    private static ChestType chestType;
    /**
     * Set on each onCreate; the spinner listener uses it as the Context for storing the arena.
     */
    private static ChestClickPopup instance;
    /**
     * The arena shown in the spinner; a choice is stored only when it differs from it.
     */
    private int arenaIndex;

    public static void setChest(ChestType type) {
        chestType = type;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.popup_chest_click);
        // Sizes the window to its content in both directions.
        getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        ImageView btnClose = (ImageView) findViewById(R.id.btn_close_chest_click);
        ChestUtils.addPressAnimation(btnClose);
        btnClose.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        ((ImageView) findViewById(R.id.img_chest_click)).setImageResource(new Chest(chestType).getIconResource(this));
        ((TextView) findViewById(R.id.txt_chest_click_name)).setText(ChestUtils.getChestNameUpper(this, chestType));
        ((TextView) findViewById(R.id.txt_chest_click_description)).setText(ChestUtils.getChestDescription(chestType));

        List<String> arenas = Arrays.asList(getResources().getStringArray(R.array.arenas));
        Spinner spinnerArena = (Spinner) findViewById(R.id.spinner_arena);
        spinnerArena.setAdapter(new ArenaSpinnerAdapter(this, R.layout.popup_chest_click_spinner_item, arenas));
        // getArenaNumber gives 1 to 12, or a multiple of 12 above the last arena, which shows as
        // the last one. Arena number n is row n - 1; a number below 1 shows the first row.
        arenaIndex = Math.max(0, Math.min(SettingsStore.getArenaNumber(this), arenas.size()) - 1);
        spinnerArena.setSelection(arenaIndex);
        spinnerArena.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports the starting row, which is not a choice of the user's.
                if (position != arenaIndex) {
                    // The field is updated first so that a second report of the same row is not
                    // stored again.
                    arenaIndex = position;
                    // Row 0 is stored as arena 1, matching how arenaIndex is read back above. This
                    // key is the one StatsFragment removes for a new player.
                    SettingsStore.putInt(instance, "SETTINGS_ARENA_NUMBER", position + 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
