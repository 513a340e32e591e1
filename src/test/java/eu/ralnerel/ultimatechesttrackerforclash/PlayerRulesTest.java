/*
 * Unit-level checks of the player features. ChestUtils.parseProfile reads league and donations
 * from profile JSON, and buildUpcomingChests merges the cycle with special chests, shifted by the
 * cycle influence. fetchProfile reports to a DebugListener in a fixed order, and ProfileLoader
 * returns a token reply. SettingsStore derives the arena number from stored players. A local
 * GameApiServer answers the network requests and is stopped after every test.
 */
package eu.ralnerel.ultimatechesttrackerforclash;

import android.content.Context;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import eu.ralnerel.ultimatechesttrackerforclash.dao.SettingsStore;
import eu.ralnerel.ultimatechesttrackerforclash.model.Chest;
import eu.ralnerel.ultimatechesttrackerforclash.model.Player;
import eu.ralnerel.ultimatechesttrackerforclash.model.PlayerLocal;
import eu.ralnerel.ultimatechesttrackerforclash.model.ResultPayload;
import eu.ralnerel.ultimatechesttrackerforclash.utils.ChestUtils;
import eu.ralnerel.ultimatechesttrackerforclash.utils.DebugListener;
import eu.ralnerel.ultimatechesttrackerforclash.utils.PlayerStatsDao;
import eu.ralnerel.ultimatechesttrackerforclash.utils.StringCallback;
import gameapi.GameApiServer;

import static eu.ralnerel.ultimatechesttrackerforclash.AppTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the player jobs rest on: reading a profile, ordering the upcoming chests, the fetch
 * callbacks, the 10-minute refresh rule, the token request and the arena number.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

    /**
     * Profile template with two %s slots, clan then arena; every other field is 1 because only
     * league and donations are checked.
     */
    private static final String PROFILE = "{\"name\":\"Ada\",\"tag\":\"2PP\",\"trophies\":1,\"clan\":%s,\"arena\":%s,"
            + "\"stats\":{\"level\":1,\"maxTrophies\":1,\"challengeCardsWon\":1,\"tournamentCardsWon\":1,\"totalDonations\":1,\"threeCrownWins\":1},"
            + "\"games\":{\"tournamentGames\":1,\"total\":1,\"wins\":1,\"losses\":1,\"draws\":1}}";

    private Context context;
    private GameApiServer server;

    @Before
    public void setUp() throws Exception {
        context = AppTestSupport.fresh();
        // The server is started fresh for each test and stopped in tearDown.
        server = GameApiServer.start(0).useAsApi();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a stored player with the given profile and chest JSON; the update date is now.
     */
    static PlayerLocal player(String tag, String profile, String chests, int influence) {
        PlayerLocal player = new PlayerLocal();
        player.setTag(tag);
        player.setJsonProfile(profile);
        player.setJsonChests(chests);
        player.setCycleInfluence(influence);
        player.setDateUpdated(new Date());
        return player;
    }

    /** Each chest's type and priority, e.g. "GOLD0 SILVER1". */
    static String describe(List<Chest> chests) {
        StringBuilder text = new StringBuilder();
        for (Chest chest : chests) {
            text.append(chest.getType()).append(chest.getPriority()).append(' ');
        }
        return text.toString().trim();
    }

    /**
     * Giant 10 and magical 25 stay fixed, so only the three special counts and the influence vary.
     * The profile carries only maxTrophies.
     */
    List<Chest> upcoming(int superMagical, int legendary, int epic, int influence) {
        String chests = "{\"giant\":10,\"magical\":25,\"superMagical\":" + superMagical + ",\"legendary\":" + legendary + ",\"epic\":" + epic + "}";
        return ChestUtils.buildUpcomingChests(context, player("8L9QGR", "{\"stats\":{\"maxTrophies\":4000}}", chests, influence));
    }

    @Test
    public void profileGivesTheLeagueFromTheArenaNameAndNoClanAsMinusOne() {
        // "League 5" in the arena name gives league 5, and a null clan gives donations -1.
        Player league = ChestUtils.parseProfile(player("2PP", String.format(PROFILE, "null", "{\"name\":\"League 5\",\"arenaID\":16}"), null, 0));
        assertEquals(5, league.getLeague());
        assertEquals(-1, league.getDonations());

        // An "Arena 2" name gives no league (-1), while a clan object supplies the donation count,
        // 85.
        Player arena = ChestUtils.parseProfile(player("2PP", String.format(PROFILE, "{\"donations\":85}", "{\"arena\":\"Arena 2\",\"arenaID\":2}"), null, 0));
        assertEquals(-1, arena.getLeague());
        assertEquals(85, arena.getDonations());
    }

    @Test
    public void upcomingChestsFollowTheCycleThenTheSpecialsAndTheCycleInfluence() {
        // Six chests of the cycle from the matched place, then the specials nearest first.
        assertEquals("SILVER0 GOLD1 GOLD2 SILVER3 GIANT4 SILVER5 GIANT4 MAGIC7 EPIC9 SUPER20 LEGENDARY40",
                describe(upcoming(20, 40, 9, 0)));
        // A special within the six takes that chest's place.
        assertEquals("SILVER0 GOLD1 SUPER2 SILVER3 GIANT4 SILVER5 SUPER2 GIANT4 MAGIC7 EPIC9 LEGENDARY40",
                describe(upcoming(2, 40, 9, 0)));
        // The influence moves the cycle on and lowers the counts.
        assertEquals("GOLD0 GOLD1 SILVER2 GIANT3 SILVER4 SILVER5 GIANT3 MAGIC6 EPIC8 SUPER19 LEGENDARY39",
                describe(upcoming(20, 40, 9, 1)));
        // A count passed by the influence goes last.
        assertEquals("SILVER0 SILVER1 SILVER2 GOLD3 MAGIC4 SILVER5 MAGIC4 GIANT10 LEGENDARY19 SUPER1000 EPIC1000",
                describe(upcoming(20, 40, 9, 21)));
    }

    @Test
    public void fetchCallsBeforeThenGoodOrBadThenAfter() {
        // Records the callbacks in the order they fire, with ";" closing each fetch.
        final StringBuilder calls = new StringBuilder();
        DebugListener recorder = new DebugListener() {
            public void onBeforeResponse(ResultPayload payload, JsonObject meta) {
                calls.append("before ");
            }

            public void onAfterResponse(String response) {
                calls.append("after;");
            }

            public void onResponseGood(ResultPayload payload, JsonObject meta) {
                calls.append("good ");
            }

            public void onResponseBad(ResultPayload payload, JsonObject meta) {
                // A failure can come with or without meta; only a meta's message is recorded.
                calls.append(meta == null ? "bad " : "bad " + meta.get("message").getAsString() + " ");
            }
        };
        // Both fetches run before idling, and the callbacks must still arrive in request order:
        // the known tag succeeds and "2PPQ" fails with "Player not found | 404".
        ChestUtils.fetchProfile("2PP", recorder);
        ChestUtils.fetchProfile("2PPQ", recorder);
        AppTestSupport.idle(100);
        // With the server stopped the request itself fails, so the bad callback gets null meta.
        server.stop();
        ChestUtils.fetchProfile("2PP", recorder);
        AppTestSupport.idle(100);
        assertEquals("before good after;before bad Player not found | 404 after;before bad after;", calls.toString());
    }

    @Test
    public void refreshAsksAgainOnceTenMinutesHavePassed() throws Exception {
        MainActivity activity = AppTestSupport.startWith("STATS");
        // Loads and registers a player, marks its data as updated 10 minutes ago, and opens the
        // upcoming-chests page.
        StatsFragmentTest.load(activity, "2PP");
        click(activity.findViewById(R.id.btn_register));
        StatsFragmentTest.setUpdated(activity, "2PP", 10);
        click(activity.findViewById(R.id.rightBtnUpcoming));
        assertEquals("Updated 10 minutes ago", StatsFragmentTest.text(activity, R.id.txt_last_updated));

        // Pulling down must fetch again because 10 minutes have passed; the label then reads
        // seconds.
        StatsFragmentTest.pullToRefresh(activity);
        assertTrue(StatsFragmentTest.text(activity, R.id.txt_last_updated).matches("Updated \\d+ seconds? ago"));
        // The fresh reply replaces the cycle influence.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_remove).getVisibility());
    }

    @Test
    public void tokenRequestPostsAndDeliversTheReplyAsJson() {
        // The callback writes into this array because the anonymous class cannot assign a local
        // variable.
        final String[] result = new String[1];
        new ProfileLoader(new StringCallback() {
            public void onResult(String str) {
                result[0] = str;
            }
        }, ProfileLoader.RequestType.TOKEN).execute(new String[]{server.getBaseUrl() + "/token"});
        AppTestSupport.idle(100);
        // The reply wraps a JSON string under "json", so it is parsed twice to reach the "key"
        // field.
        String json = JsonParser.parseString(result[0]).getAsJsonObject().get("json").getAsString();
        assertTrue(JsonParser.parseString(json).getAsJsonObject().has("key"));
    }

    @Test
    public void arenaNumberRoundsDownToTwelvesAboveTwelve() {
        // With no player stored the arena number is 1.
        assertEquals(1, SettingsStore.getArenaNumber(context));
        PlayerStatsDao dao = new PlayerStatsDao(context);
        dao.open();
        // Each pair is {arenaID, expected number}: IDs up to 12 stay as they are, and above 12
        // they round down to a multiple of 12, so 13 gives 12 and 25 gives 24.
        int[][] cases = {{7, 7}, {13, 12}, {25, 24}, {24, 24}};
        for (int[] arena : cases) {
            String tag = "2PP" + arena[0];
            dao.insert(player(tag, "{\"arena\":{\"arenaID\":" + arena[0] + "}}", null, 0));
            assertEquals(tag, arena[1], SettingsStore.getArenaNumber(context));
        }
        // A league profile with no arena ID counts as arena 12.
        dao.insert(player("2PPQ", "{\"arena\":{\"name\":\"League 1\"}}", null, 0));
        assertEquals(12, SettingsStore.getArenaNumber(context));
        // A second insert with an existing tag is refused.
        assertFalse(dao.insert(player("2PPQ", "{}", null, 0)));
        // An arena number stored in the settings wins over the one derived from players.
        SettingsStore.putInt(context, "SETTINGS_ARENA_NUMBER", 3);
        assertEquals(3, SettingsStore.getArenaNumber(context));
        dao.close();
    }
}
