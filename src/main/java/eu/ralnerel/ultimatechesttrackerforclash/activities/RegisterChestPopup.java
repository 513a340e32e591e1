/*
 * Popup where the user records which chest type they just opened. Each of the seven handlers
 * follows the same steps. If a rotation position is known, it advances the stored chest id by one
 * through ChestUtils.wrapIndex and clears the pattern. If not, it appends that type's letter to
 * the stored pattern string. Every handler then sets ChestUtils.lastChest and refreshes
 * MainActivity's chest views.
 */
package eu.ralnerel.ultimatechesttrackerforclash.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import eu.ralnerel.ultimatechesttrackerforclash.MainActivity;
import eu.ralnerel.ultimatechesttrackerforclash.R;
import eu.ralnerel.ultimatechesttrackerforclash.dao.SettingsStore;
import eu.ralnerel.ultimatechesttrackerforclash.model.Chest;
import eu.ralnerel.ultimatechesttrackerforclash.model.Chest.ChestType;
import eu.ralnerel.ultimatechesttrackerforclash.utils.ChestMatchTask;
import eu.ralnerel.ultimatechesttrackerforclash.utils.ChestMatchTask.Mode;
import eu.ralnerel.ultimatechesttrackerforclash.utils.ChestUtils;

public class RegisterChestPopup extends Activity {
    /**
     * The handler takes a View, so the layout can reference it as a click handler. The popup
     * closes first, then the chest is recorded.
     */
    public void epicRegistered(View v) {
        finish();

        Chest chest = new Chest(ChestType.EPIC);

        // With a known position, the new id is the current chest's id plus one, passed through
        // wrapIndex. For example, current id 7 stores wrapIndex(8). The pattern is cleared because
        // the position no longer has to be matched.
        if (ChestUtils.hasSelectedChest()) {
            SettingsStore.setChestId(ChestUtils.wrapIndex(ChestUtils.getCurrentChest().getId() + 1));
            SettingsStore.setChestsPattern("");
            chest.setId(SettingsStore.getChestId());
        } else
            SettingsStore.setChestsPattern(SettingsStore.getChestsPattern() + "e");

        // lastChest must be set before updateChestViews so the refresh can use the chest just
        // registered.
        ChestUtils.lastChest = chest;
        ChestUtils.updateChestViews(MainActivity.getInstance());
    }

    public void giantRegistered(View v) {
        finish();

        Chest chest = new Chest(ChestType.GIANT);

        if (ChestUtils.hasSelectedChest()) {
            SettingsStore.setChestId(ChestUtils.wrapIndex(ChestUtils.getCurrentChest().getId() + 1));
            SettingsStore.setChestsPattern("");
            chest.setId(SettingsStore.getChestId());
        } else
            SettingsStore.setChestsPattern(SettingsStore.getChestsPattern() + "i");

        ChestUtils.lastChest = chest;
        ChestUtils.updateChestViews(MainActivity.getInstance());
    }

    public void goldenRegistered(View v) {
        finish();

        Chest chest = new Chest(ChestType.GOLD);

        if (ChestUtils.hasSelectedChest()) {
            SettingsStore.setChestId(ChestUtils.wrapIndex(ChestUtils.getCurrentChest().getId() + 1));
            SettingsStore.setChestsPattern("");
            chest.setId(SettingsStore.getChestId());
        } else
            SettingsStore.setChestsPattern(SettingsStore.getChestsPattern() + "g");

        ChestUtils.lastChest = chest;
        ChestUtils.updateChestViews(MainActivity.getInstance());
    }

    public void legendaryRegistered(View v) {
        finish();

        Chest chest = new Chest(ChestType.LEGENDARY);

        if (ChestUtils.hasSelectedChest()) {
            SettingsStore.setChestId(ChestUtils.wrapIndex(ChestUtils.getCurrentChest().getId() + 1));
            SettingsStore.setChestsPattern("");
            chest.setId(SettingsStore.getChestId());
        } else
            SettingsStore.setChestsPattern(SettingsStore.getChestsPattern() + "l");

        ChestUtils.lastChest = chest;
        ChestUtils.updateChestViews(MainActivity.getInstance());
    }

    public void magicalRegistered(View v) {
        finish();

        Chest chest = new Chest(ChestType.MAGIC);

        if (ChestUtils.hasSelectedChest()) {
            SettingsStore.setChestId(ChestUtils.wrapIndex(ChestUtils.getCurrentChest().getId() + 1));
            SettingsStore.setChestsPattern("");
            chest.setId(SettingsStore.getChestId());
        } else
            SettingsStore.setChestsPattern(SettingsStore.getChestsPattern() + "m");

        ChestUtils.lastChest = chest;
        ChestUtils.updateChestViews(MainActivity.getInstance());
    }

    /**
     * Sizes the window as a popup, adds press animations to all seven chest options, then either
     * reveals the option for the next chest in the rotation or starts the pattern-matching task.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_register_chest);

        getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        ImageView btnClose = (ImageView) findViewById(R.id.btn_close_register);
        ChestUtils.addPressAnimation(btnClose);

        btnClose.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        ChestUtils.addPressAnimation(findViewById(R.id.smcRegister_p));
        ChestUtils.addPressAnimation(findViewById(R.id.legRegister_p));
        ChestUtils.addPressAnimation(findViewById(R.id.epicRegister_p));
        ChestUtils.addPressAnimation(findViewById(R.id.silverRegister_p));
        ChestUtils.addPressAnimation(findViewById(R.id.goldRegister_p));
        ChestUtils.addPressAnimation(findViewById(R.id.giantRegister_p));
        ChestUtils.addPressAnimation(findViewById(R.id.magicRegister_p));

        if (ChestUtils.hasSelectedChest()) {
            RelativeLayout silver = (RelativeLayout) findViewById(R.id.silverRegister_p);
            RelativeLayout gold = (RelativeLayout) findViewById(R.id.goldRegister_p);
            RelativeLayout giant = (RelativeLayout) findViewById(R.id.giantRegister_p);
            RelativeLayout magic = (RelativeLayout) findViewById(R.id.magicRegister_p);

            // Reveal the option matching the next chest in the known rotation
            if (SettingsStore.getChestId() != -1) {
                // Looks up the chest one step after the stored id, passed through wrapIndex. Only
                // silver, gold, giant and magic are handled, so any other next type reveals
                // nothing here.
                Chest nextChest = ChestUtils.loadChests(MainActivity.getInstance()).get(ChestUtils.wrapIndex(SettingsStore.getChestId() + 1));

                if (nextChest.getType().equals(ChestType.SILVER))
                    silver.setVisibility(View.VISIBLE);
                else if (nextChest.getType().equals(ChestType.GOLD))
                    gold.setVisibility(View.VISIBLE);
                else if (nextChest.getType().equals(ChestType.GIANT))
                    giant.setVisibility(View.VISIBLE);
                else if (nextChest.getType().equals(ChestType.MAGIC))
                    magic.setVisibility(View.VISIBLE);
            }
        } else {
            // No selected chest, so the accumulated pattern of letters is handed to ChestMatchTask
            // in REGISTER_CHEST mode.
            final ChestMatchTask pt = new ChestMatchTask(this);
            pt.setMode(Mode.REGISTER_CHEST);
            pt.execute(new String[]{SettingsStore.getChestsPattern()});
        }
    }

    protected void onStart() {
        super.onStart();
    }

    public void silverRegistered(View v) {
        finish();

        Chest chest = new Chest(ChestType.SILVER);

        if (ChestUtils.hasSelectedChest()) {
            SettingsStore.setChestId(ChestUtils.wrapIndex(ChestUtils.getCurrentChest().getId() + 1));
            SettingsStore.setChestsPattern("");
            chest.setId(SettingsStore.getChestId());
        } else
            SettingsStore.setChestsPattern(SettingsStore.getChestsPattern() + "s");

        ChestUtils.lastChest = chest;
        ChestUtils.updateChestViews(MainActivity.getInstance());
    }

    public void smcRegistered(View v) {
        finish();

        Chest chest = new Chest(ChestType.SUPER);

        if (ChestUtils.hasSelectedChest()) {
            SettingsStore.setChestId(ChestUtils.wrapIndex(ChestUtils.getCurrentChest().getId() + 1));
            SettingsStore.setChestsPattern("");
            chest.setId(SettingsStore.getChestId());
        } else
            SettingsStore.setChestsPattern(SettingsStore.getChestsPattern() + "u");

        ChestUtils.lastChest = chest;
        ChestUtils.updateChestViews(MainActivity.getInstance());
    }
}
