/*
 * Reads and writes player rows in the player_stats SQLite table. Call open before any query or
 * write, because the database field stays null until then, and call close afterwards to release
 * the helper. Each row holds a tag, an update time in epoch milliseconds, two JSON strings and an
 * integer cycle value. cursorToPlayer maps a row to PlayerLocal, and update and insert map a
 * PlayerLocal back into ContentValues.
 */
package eu.ralnerel.ultimatechesttrackerforclash.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import eu.ralnerel.ultimatechesttrackerforclash.data.StatsDatabaseHelper;
import eu.ralnerel.ultimatechesttrackerforclash.dao.SettingsStore;
import eu.ralnerel.ultimatechesttrackerforclash.model.PlayerLocal;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlayerStatsDao {
    private SQLiteDatabase database;
    private StatsDatabaseHelper dbHelper;
    /**
     * These are the columns that every query in this class selects. cursorToPlayer reads them by
     * name, so their order here does not matter.
     */
    private String[] columns = {"player_tag", "date_updated", "json_profile", "json_chests", "cycle_influence"};
    private Context context;

    public PlayerStatsDao(Context context) {
        this.context = context;
        dbHelper = new StatsDatabaseHelper(context);
    }

    /**
     * Builds a PlayerLocal from the cursor's current row, so the caller must position the cursor
     * first. The stored long is turned back into a Date. Returns null only when the result has no
     * columns.
     */
    private PlayerLocal cursorToPlayer(Cursor cursor) {
        if (cursor.getColumnCount() > 0) {
            PlayerLocal player = new PlayerLocal();

            player.setTag(cursor.getString(cursor.getColumnIndex("player_tag")));
            player.setJsonProfile(cursor.getString(cursor.getColumnIndex("json_profile")));
            player.setJsonChests(cursor.getString(cursor.getColumnIndex("json_chests")));
            player.setCycleInfluence(cursor.getInt(cursor.getColumnIndex("cycle_influence")));
            player.setDateUpdated(new Date(cursor.getLong(cursor.getColumnIndex("date_updated"))));

            return player;
        }

        return null;
    }

    /**
     * Returns null for a null or empty tag, or when no row matches. Otherwise it returns the first
     * matching row.
     */
    public PlayerLocal findPlayer(String tag) {
        PlayerLocal player = null;

        if (tag != null) {
            if (tag.isEmpty()) {
                return null;
            }

            Cursor cursor = database.query("player_stats", columns, "player_tag = ?", new String[]{tag}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                player = cursorToPlayer(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return player;
    }

    public void open() {
        this.database = this.dbHelper.getWritableDatabase();
    }

    /**
     * The row is matched by the tag argument, not by player.getTag(), so the stored tag can be
     * replaced with a new one. String.valueOf turns a null tag into the text "null".
     */
    public void update(PlayerLocal player, String tag) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("player_tag", player.getTag());
        contentValues.put("date_updated", player.getDateUpdated().getTime());
        contentValues.put("json_profile", player.getJsonProfile());
        contentValues.put("json_chests", player.getJsonChests());
        contentValues.put("cycle_influence", player.getCycleInfluence());

        database.update("player_stats", contentValues, "player_tag = ?", new String[]{String.valueOf(tag)});
    }

    public boolean insert(PlayerLocal player) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("player_tag", player.getTag());
        contentValues.put("date_updated", player.getDateUpdated().getTime());
        contentValues.put("json_profile", player.getJsonProfile());
        contentValues.put("json_chests", player.getJsonChests());
        contentValues.put("cycle_influence", player.getCycleInfluence());

        ChestUtils.logDebug("Inserting PLAYER (" + player.getTag() + ")");
        // The tag is saved as the current player before the insert runs. The setting therefore
        // changes even when the insert fails and this method returns false.
        SettingsStore.putString(context, "PLAYER_TAG", player.getTag());

        try {
            // Insert errors, such as an existing tag, make the method return false.
            database.insertOrThrow("player_stats", null, contentValues);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public void close() {
        this.dbHelper.close();
    }

    public void delete(String tag) {
        database.delete("player_stats", "player_tag = ?", new String[]{String.valueOf(tag)});
    }

    /**
     * The fresh cursor starts before the first row, so moveToNext visits every row. An empty table
     * gives an empty list.
     */
    public List<PlayerLocal> getAll() {
        List<PlayerLocal> playerLocals = new ArrayList<>();
        Cursor cursor = database.query("player_stats", columns, null, null, null, null, null);

        while (cursor.moveToNext()) {
            PlayerLocal player = cursorToPlayer(cursor);
            playerLocals.add(player);
        }

        cursor.close();

        return playerLocals;
    }

    /**
     * Returns 0 when the query yields no row.
     */
    public int count() {
        Cursor cursor = database.rawQuery("SELECT count(*) FROM player_stats;", null);
        int count = 0;

        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0);
            cursor.close();
        }

        return count;
    }

    /**
     * Deletes every row but keeps the table.
     */
    public void clear() {
        database.delete("player_stats", null, null);
    }
}
