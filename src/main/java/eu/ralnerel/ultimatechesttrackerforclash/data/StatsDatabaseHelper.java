/*
 * Creates and upgrades localstats.db, whose only table player_stats holds one row per unique
 * player tag with profile and chest JSON text, a cycle influence count and an update time.
 * onUpgrade hands off to migrate, which applies one step per schema version, logs it, and recurses
 * until it has passed the target. Downgrades drop and recreate the table, losing its rows.
 */
package eu.ralnerel.ultimatechesttrackerforclash.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import eu.ralnerel.ultimatechesttrackerforclash.utils.ChestUtils;

public class StatsDatabaseHelper extends SQLiteOpenHelper
{
   private static final String DATABASE_NAME = "localstats.db";
   private static final int DATABASE_VERSION = 3;

   public StatsDatabaseHelper(Context context)
   {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
   }

   /**
    * Runs the step for version, then recurses with version + 1, stopping once version equals
    * target + 1. Example: upgrading from 1 to 3 calls migrate(2,3) to add cycle_influence,
    * migrate(3,3) to move json into json_profile, then migrate(4,3) returns. A step that throws is
    * logged and the chain still moves on.
    */
   private void migrate(SQLiteDatabase db, int version, int target)
   {
      if (version == target + 1) {return;}

      try
      {
         switch (version)
         {
//            ADD CYCLE INFLUENCE FOR CHEST CYCLES
            case 2:
               String query = "ALTER TABLE player_stats ADD COLUMN cycle_influence integer not null default 0;";
               db.execSQL(query);
               break;

//            JSON to JSON_PROFILE rename column
            case 3:
               // Rebuilds the table to rename a column: the old table is moved aside, onCreate
               // makes the current schema, and the four shared columns are copied across, leaving
               // json_chests null. The temp table is dropped first in case an earlier run left it
               // behind.
               String tmpName = "tmp_player_stats";
               db.execSQL(String.format("DROP TABLE IF EXISTS %s", tmpName));
               db.execSQL(String.format("ALTER TABLE %s RENAME TO %s;",
                       "player_stats",
                       tmpName));
               onCreate(db);
               db.execSQL(String.format("INSERT INTO %s(%s, %s, %s, %s) SELECT %s, %s, %s, %s FROM %s",
                       "player_stats",
                       "player_tag",
                       "json_profile",
                       "cycle_influence",
                       "date_updated",
                       "player_tag",
                       "json",
                       "cycle_influence",
                       "date_updated",
                       tmpName));
               db.execSQL(String.format("DROP TABLE IF EXISTS %s", tmpName));
               break;

            // A version with no step of its own discards the table and recreates it empty.
            default:
               db.execSQL("DROP TABLE IF EXISTS player_stats");
               onCreate(db);
               break;
         }

      }
      catch (Exception e)
      {
         ChestUtils.logDebug("[ERROR] " + e.getMessage());
         e.printStackTrace();
      }
      ChestUtils.logDebug("Made changes for version " + version + "!");

      migrate(db, version + 1, target);
   }

   @Override
   public void onCreate(SQLiteDatabase database)
   {
      /** CREATE DATABASE TABLE FOR PLAYERS STATS */
      database.execSQL("create table player_stats(player_tag text unique not null, json_profile text, json_chests text, cycle_influence integer not null default 0, date_updated long not null);");
   }

   @Override
   public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
   {
      ChestUtils.logDebug("Downgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
      db.execSQL("DROP TABLE IF EXISTS player_stats");
      onCreate(db);
   }

   @Override
   public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
   {
      ChestUtils.logDebug("Upgrading database from version " + oldVersion + " to " + newVersion + "!");

      /** ALTER TABLES */
      migrate(database, oldVersion + 1, newVersion);
   }

}
