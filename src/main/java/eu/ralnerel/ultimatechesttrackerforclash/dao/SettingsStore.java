/*
 * Keeps app settings as key/value entries in the private SharedPreferences file "EUSettingsPref".
 * Most settings have two forms. One takes no Context and lazily resolves the preferences through
 * MainActivity.getInstance(), caching them in a static field. The other takes a Context, re-reads
 * the preferences from it and overwrites that cached field, so any Context call also prepares the
 * no-Context form. Writes use apply(), which updates the in-memory values at once and writes to
 * disk in the background. getArenaNumber derives its default from the locally stored player
 * profile.
 */
package eu.ralnerel.ultimatechesttrackerforclash.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import eu.ralnerel.ultimatechesttrackerforclash.MainActivity;
import eu.ralnerel.ultimatechesttrackerforclash.model.PlayerLocal;
import eu.ralnerel.ultimatechesttrackerforclash.utils.PlayerStatsDao;

public class SettingsStore {

    /**
     * Shared by both lookup paths; every Context-based call replaces it.
     */
    private static SharedPreferences preferences;

    public static void setChestsPattern(String str) {
        Editor editor = getPreferences().edit();
        editor.putString("SETTINGS_CHESTS_PATTERN", str);
        editor.apply();
    }

    public static void setChestsPattern(Context ctx, String str) {
        Editor editor = getPreferences(ctx).edit();
        editor.putString("SETTINGS_CHESTS_PATTERN", str);
        editor.apply();
    }

    public static String getChestsPattern() {
        // An empty string means no pattern has been stored.
        return getPreferences().getString("SETTINGS_CHESTS_PATTERN", "");
    }

    public static String getChestsPattern(Context ctx) {
        return getPreferences(ctx).getString("SETTINGS_CHESTS_PATTERN", "");
    }

    public static void setChestId(int chestId) {
        Editor editor = getPreferences().edit();
        editor.putInt("SETTINGS_CHEST_ID", chestId);
        editor.apply();
    }

    public static void setChestId(Context ctx, int chestId) {
        Editor editor = getPreferences(ctx).edit();
        editor.putInt("SETTINGS_CHEST_ID", chestId);
        editor.apply();
    }

    public static int getChestId() {
        // -1 is returned when no chest id has been stored.
        return getPreferences().getInt("SETTINGS_CHEST_ID", -1);
    }

    public static int getChestId(Context ctx) {
        return getPreferences(ctx).getInt("SETTINGS_CHEST_ID", -1);
    }

    public static void setFloatingWidget(boolean floatingWidget) {
        Editor editor = getPreferences().edit();
        editor.putBoolean("SETTINGS_FLOATING_WIDGET", floatingWidget);
        editor.apply();
    }

    public static boolean isFloatingWidget() {
        return getPreferences().getBoolean("SETTINGS_FLOATING_WIDGET", false);
    }

    /**
     * Generic boolean read by key name; a missing key reads as false.
     */
    public static boolean getBoolean(Context ctx, String name) {
        return getPreferences(ctx).getBoolean(name, false);
    }

    public static void setFloatingWidgetY(int y) {
        Editor editor = getPreferences().edit();
        editor.putInt("SETTINGS_FLOATING_WIDGET_Y", y);
        editor.apply();
    }

    public static void putString(Context ctx, String name, String str) {
        Editor editor = getPreferences(ctx).edit();
        // Concatenating with "" stores a null argument as the text "null" rather than removing the
        // key.
        editor.putString(name, "" + str);
        editor.apply();
    }

    public static void putInt(Context ctx, String name, int value) {
        Editor editor = getPreferences(ctx).edit();
        editor.putInt(name, value);
        editor.apply();
    }

    public static void setFloatingWidgetY(Context ctx, int y) {
        Editor editor = getPreferences(ctx).edit();
        editor.putInt("SETTINGS_FLOATING_WIDGET_Y", y);
        editor.apply();
    }

    public static int getFloatingWidgetX(Context ctx) {
        return getPreferences(ctx).getInt("SETTINGS_FLOATING_WIDGET_X", 0);
    }

    public static void setFloatingWidgetX(Context ctx, int x) {
        Editor editor = getPreferences(ctx).edit();
        editor.putInt("SETTINGS_FLOATING_WIDGET_X", x);
        editor.apply();
    }

    public static int getFloatingWidgetY(Context ctx) {
        // Defaults differ per axis: Y falls back to 100, while X falls back to 0.
        return getPreferences(ctx).getInt("SETTINGS_FLOATING_WIDGET_Y", 100);
    }

    public static void setFloatingWidgetX(int x) {
        Editor editor = getPreferences().edit();
        editor.putInt("SETTINGS_FLOATING_WIDGET_X", x);
        editor.apply();
    }

    public static void setFloatingWidgetSize(int size) {
        Editor editor = getPreferences().edit();
        editor.putInt("SETTINGS_FLOATING_WIDGET_SIZE", size);
        editor.apply();
    }

    public static int getFloatingWidgetSize() {
        // 150 is the size used until one is stored.
        return getPreferences().getInt("SETTINGS_FLOATING_WIDGET_SIZE", 150);
    }

    public static int getFloatingWidgetSize(Context context) {
        return getPreferences(context).getInt("SETTINGS_FLOATING_WIDGET_SIZE", 150);
    }

    public static void setFloatingWidgetAlpha(int alpha) {
        Editor editor = getPreferences().edit();
        editor.putInt("SETTINGS_FLOATING_WIDGET_ALPHA", alpha);
        editor.apply();
    }

    public static void putBoolean(Context ctx, String name, boolean value) {
        Editor editor = getPreferences(ctx).edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

    public static int getFloatingWidgetAlpha() {
        // 10 is the alpha used until one is stored.
        return getPreferences().getInt("SETTINGS_FLOATING_WIDGET_ALPHA", 10);
    }

    public static int getFloatingWidgetAlpha(Context context) {
        return getPreferences(context).getInt("SETTINGS_FLOATING_WIDGET_ALPHA", 10);
    }

    public static void setCreated(boolean inited) {
        Editor editor = getPreferences().edit();
        editor.putBoolean("SETTINGS_CREATED", inited);
        editor.apply();
    }

    public static boolean isCreated() {
        return getPreferences().getBoolean("SETTINGS_CREATED", false);
    }

    public static void setLanguage(String language) {
        Editor editor = getPreferences().edit();
        editor.putString("SETTINGS_LANGUAGE", language);
        editor.apply();
    }

    public static String getLanguage() {
        // "device" is the value returned when no language has been chosen.
        return getPreferences().getString("SETTINGS_LANGUAGE", "device");
    }

    public static String getLanguage(Context ctx) {
        return getPreferences(ctx).getString("SETTINGS_LANGUAGE", "device");
    }

    // Defaults to the arena of the locally stored player profile
    public static int getArenaNumber(Context context) {
        // The DAO must be opened before findPlayer and is closed again below, whether or not a
        // player is found.
        PlayerStatsDao playerStatsDao = new PlayerStatsDao(context);
        playerStatsDao.open();

        int playerArenaId = 1;
        // Looks up the tag stored under PLAYER_TAG; with no tag the empty string is passed and the
        // default stays 1.
        PlayerLocal localPlayer = playerStatsDao.findPlayer(getString(context, "PLAYER_TAG"));
        if (localPlayer != null) {
            JsonObject playerJsonObj = new Gson().fromJson(localPlayer.getJsonProfile(), JsonObject.class);
            JsonObject playerArenaJson = playerJsonObj.getAsJsonObject("arena");
            // Falls back to 12 when the profile's arena object has no arenaID.
            int playerOfficialArena = 12;
            if (playerArenaJson.get("arenaID") != null) {
                playerOfficialArena = playerArenaJson.get("arenaID").getAsInt();
            }
            // IDs above 12 are rounded down to a multiple of 12: 15 becomes 12, 25 becomes 24, and
            // 24 stays 24; IDs of 12 or less pass through unchanged.
            if (playerOfficialArena > 12) {
                playerOfficialArena -= playerOfficialArena % 12;
            }
            playerArenaId = playerOfficialArena;
        }
        playerStatsDao.close();

        // A stored SETTINGS_ARENA_NUMBER always wins, and the derived arena is only the default.
        // The cached preferences were already set from the context by the getString call above.
        return getPreferences().getInt("SETTINGS_ARENA_NUMBER", playerArenaId);
    }

    public static String getString(Context ctx, String name) {
        return getPreferences(ctx).getString(name, "");
    }

    public static void remove(Context ctx, String name) {
        Editor editor = getPreferences(ctx).edit();
        editor.remove(name);
        editor.apply();
    }

    /**
     * Removes every key in the file, including PLAYER_TAG and the widget position.
     */
    public static void clear() {
        Editor editor = getPreferences().edit();
        editor.clear();
        editor.apply();
    }

    private static SharedPreferences getPreferences() {
        // On first use MainActivity.getInstance() must return a live activity, or this lookup
        // cannot succeed.
        if (preferences == null) {
            preferences = MainActivity.getInstance().getSharedPreferences("EUSettingsPref", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    private static SharedPreferences getPreferences(Context ctx) {
        // Always re-reads from the given context and overwrites the cache, unlike the lazy variant
        // above.
        preferences = ctx.getSharedPreferences("EUSettingsPref", Context.MODE_PRIVATE);
        return preferences;
    }
}
