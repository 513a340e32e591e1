/*
 * Builds localstats.db as older schema versions left it, then opens it through PlayerStatsDao to
 * see how the current code handles it. oldDatabase writes the raw table and the version number.
 * open reads one player and closes the DAO. Versions 1 and 2 must keep their player row. A file
 * marked version 4 must open empty.
 */
package eu.ralnerel.ultimatechesttrackerforclash;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.ralnerel.ultimatechesttrackerforclash.model.PlayerLocal;
import eu.ralnerel.ultimatechesttrackerforclash.utils.PlayerStatsDao;

import static org.junit.Assert.assertEquals;

/**
 * Job 18: the stats database of an older version is opened by the current one.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsDatabaseHelperTest {

    private Context context;

    @Before
    public void setUp() {
        context = AppTestSupport.fresh();
    }

    /** A database of the given version with the given table, as that version left it. */
    private SQLiteDatabase oldDatabase(int version, String schema) {
        // Deleting the file first means each loop pass and each test starts from the given schema
        // alone, not from the last pass's file.
        context.deleteDatabase("localstats.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("localstats.db"), null);
        db.execSQL(schema);
        // setVersion stores the number that Android's database open helpers read as the file's
        // version when choosing upgrade or downgrade.
        db.setVersion(version);
        return db;
    }

    private PlayerLocal open(String tag) {
        PlayerStatsDao dao = new PlayerStatsDao(context);
        dao.open();
        PlayerLocal player = dao.findPlayer(tag);
        dao.close();
        return player;
    }

    @Test
    public void versionOneAndTwoKeepTheirPlayersWithJsonAsTheProfile() {
        // Version 1 has no cycle_influence column, so 0 is expected. Version 2 stores 3, which
        // must survive.
        for (int version = 1; version <= 2; version++) {
            SQLiteDatabase db = oldDatabase(version, "create table player_stats(player_tag text unique not null, json text, "
                    + (version == 2 ? "cycle_influence integer not null default 0, " : "") + "date_updated long not null)");
            // The long 1000 must come back as a Date whose getTime() is 1000, so date_updated is
            // read as epoch milliseconds.
            db.execSQL("insert into player_stats(player_tag, json, date_updated) values (?, ?, ?)", new Object[]{"2PP", "{\"name\":\"Ada\"}", 1000L});
            if (version == 2) {
                db.execSQL("update player_stats set cycle_influence = ?", new Object[]{3});
            }
            db.close();

            PlayerLocal player = open("2PP");
            assertEquals("{\"name\":\"Ada\"}", player.getJsonProfile());
            assertEquals(1000L, player.getDateUpdated().getTime());
            assertEquals(version == 2 ? 3 : 0, player.getCycleInfluence());
        }
    }

    @Test
    public void aDowngradeStartsEmpty() {
        // The table at version 4 has only a tag column. A count of 0 after open shows the current
        // code starts empty and does not read these rows.
        SQLiteDatabase db = oldDatabase(4, "create table player_stats(player_tag text)");
        db.execSQL("insert into player_stats(player_tag) values (?)", new Object[]{"2PP"});
        db.close();

        PlayerStatsDao dao = new PlayerStatsDao(context);
        dao.open();
        assertEquals(0, dao.count());
        dao.close();
    }
}
