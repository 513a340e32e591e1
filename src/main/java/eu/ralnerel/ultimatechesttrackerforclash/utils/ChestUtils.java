/*
 * Static helpers for a chest tracker that reads a fixed chest cycle from the chests.txt asset and
 * wraps positions at 240. Most methods branch on two states kept in SettingsStore. In one, a
 * stored chest id holds a known position. In the other, the id is -1 and a pattern of recorded
 * chest codes is kept, which indicesForCode matches as a regex against a one-letter signature of
 * the cycle. buildUpcomingChests derives the position from profile JSON, stores the pattern and
 * the id, and returns an ordered list. updateChestViews and updateFloatingWindow render whichever
 * state is stored.
 */
package eu.ralnerel.ultimatechesttrackerforclash.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import eu.ralnerel.ultimatechesttrackerforclash.FloatingWindowIcon;
import eu.ralnerel.ultimatechesttrackerforclash.MainActivity;
import eu.ralnerel.ultimatechesttrackerforclash.ProfileLoader;
import eu.ralnerel.ultimatechesttrackerforclash.R;
import eu.ralnerel.ultimatechesttrackerforclash.activities.ActivityAdDecks;
import eu.ralnerel.ultimatechesttrackerforclash.activities.ChestClickPopup;
import eu.ralnerel.ultimatechesttrackerforclash.dao.PlayerApi;
import eu.ralnerel.ultimatechesttrackerforclash.dao.SettingsStore;
import eu.ralnerel.ultimatechesttrackerforclash.fragments.PlayerStatsFragment;
import eu.ralnerel.ultimatechesttrackerforclash.model.Chest;
import eu.ralnerel.ultimatechesttrackerforclash.model.Chest.ChestType;
import eu.ralnerel.ultimatechesttrackerforclash.model.Player;
import eu.ralnerel.ultimatechesttrackerforclash.model.PlayerLocal;
import eu.ralnerel.ultimatechesttrackerforclash.model.ResultPayload;
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChestUtils {
    /**
     * Shared last chest, which this class only reads and never assigns. When it is non-null, both
     * view updaters use it instead of reloading the cycle and overwrite its id with the stored
     * position, so the object is changed in place.
     */
    public static Chest lastChest;
    /**
     * Signature cache filled by the first buildSignature call and returned unchanged afterwards,
     * whatever list is passed later.
     */
    private static String chestSignature;

    /**
     * Maps an index onto the 240-position cycle, so 245 becomes 5. Java's % keeps the sign of the
     * dividend, so a negative i gives a negative result rather than a wrapped one.
     */
    public static int wrapIndex(int i) {
        return i % 240;
    }

    /**
     * Counts the steps from position seed to the first chest of chestType at or after it, counting
     * seed itself, so a seed chest of that type gives 0. For example, seed 10 with the next giant
     * at 14 returns 4. The cycle is read through MainActivity's instance.
     */
    public static int getChestDistance(int seed, ChestType chestType) {
        List<Chest> chests = loadChests(MainActivity.getInstance());
        // Appends a copy of the first 53 entries so that a search starting near the end can run
        // past the last position and continue from the start of the cycle.
        chests.addAll(chests.subList(0, 53));
        int c = 0;
        for (Chest chest : chests) {
            // Positions before seed are only counted, so after the loop c is an absolute index and
            // c - seed is the distance. If no chest of the type is found, c ends equal to the
            // extended list's size.
            if (c < seed) {
                c++;
                continue;
            }
            if (chest.getType().equals(chestType)) {
                break;
            }
            c++;
        }
        return c - seed;
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at density
     * 2.625 is 26.25, plus 0.5 gives 26.75, which casts to 26.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Same walk as getChestDistance, but the asset is read through the given context, so it does
     * not depend on MainActivity's instance; the floating window uses this variant.
     */
    public static int getChestDistanceFrom(Context context, int seed, ChestType chestType) {
        List<Chest> chests = loadChests(context);
        // The 53-entry extension comes from a second read of the asset rather than from the list
        // being extended.
        chests.addAll(loadChests(context).subList(0, 53));
        int c = 0;
        for (Chest chest : chests) {
            if (c < seed) {
                c++;
                continue;
            }
            if (chest.getType().equals(chestType)) {
                break;
            }
            c++;
        }
        return c - seed;
    }

    /**
     * TimeUnit.convert truncates toward zero, so 90,000 ms in MINUTES gives 1, and a newDate
     * earlier than oldDate gives a negative count.
     */
    public static long elapsedTime(Date newDate, Date oldDate, TimeUnit timeUnit) {
        long diffInMillisec = newDate.getTime() - oldDate.getTime();
        return timeUnit.convert(diffInMillisec, TimeUnit.MILLISECONDS);
    }

    /**
     * Loads the fade-in animation resource and overrides its duration, in milliseconds, on the
     * returned instance.
     */
    public static Animation loadFadeIn(Context context, int duration) {
        Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.fadein);
        fadeIn.setDuration(duration);
        return fadeIn;
    }

    /**
     * Returns the chest the player last opened, or null when it cannot be pinned down. With a
     * stored id, that id indexes the asset cycle directly. Otherwise the recorded pattern must
     * match exactly one cycle position, and the chest at the pattern's last letter is returned.
     */
    public static Chest getCurrentChest() {
        String chestPattern = SettingsStore.getChestsPattern();
        logDebug("LAST CHEST ID: " + SettingsStore.getChestId());
        List<Chest> chests;
        int index;
        if (SettingsStore.getChestId() == -1) {
            if (chestPattern == null || chestPattern.isEmpty()) {
                // Without a recorded pattern nothing has been registered yet, so there is no chest
                // to report.
                return null;
            }
            chests = chestsForIndicesLast(indicesForCode(MainActivity.getInstance(), chestPattern));
            // Zero or several matching start positions leave the position ambiguous, so no chest
            // is reported.
            if (chests.size() != 1) {
                return null;
            }
            index = 0;
        } else {
            chests = loadChests(MainActivity.getInstance());
            // The stored id is used without wrapIndex, so it must already lie within the asset
            // list.
            index = SettingsStore.getChestId();
        }
        return chests.get(index);
    }

    /**
     * Builds a Player from the stored profile JSON. Every read except the clan object assumes its
     * key is present; a missing key makes get return null, and the chained getAs call then throws.
     */
    public static Player parseProfile(PlayerLocal playerLocal) {
        String json = playerLocal.getJsonProfile();
        JsonObject playerProfile = new Gson().fromJson(json, JsonObject.class);

        JsonObject arena;
        JsonObject clan;
        // The clan key may be absent or an explicit JSON null. Both leave clan null, which later
        // turns into a donation count of -1.
        if (playerProfile.get("clan") != null && !playerProfile.get("clan").isJsonNull()) {
            clan = playerProfile.getAsJsonObject("clan");
        } else {
            clan = null;
        }
        JsonObject stats = playerProfile.getAsJsonObject("stats");
        JsonObject games = playerProfile.getAsJsonObject("games");
        String name = playerProfile.get("name").getAsString();
        String tag = playerProfile.get("tag").getAsString();
        int level = stats.get("level").getAsInt();
        Player player = new Player(name, level);

        int donation = clan != null ? clan.get("donations").getAsInt() : -1;
        int trophiesHighest = stats.get("maxTrophies").getAsInt();
        int trophies = playerProfile.get("trophies").getAsInt();
        int cc = stats.get("challengeCardsWon").getAsInt();
        int tc = stats.get("tournamentCardsWon").getAsInt();
        int tournamentGames = games.get("tournamentGames").getAsInt();
        int donationsT = stats.get("totalDonations").getAsInt();
        int totalGames = games.get("total").getAsInt();
        int wins = games.get("wins").getAsInt();
        int losses = games.get("losses").getAsInt();
        int draws = games.get("draws").getAsInt();
        int threeCrownWins = stats.get("threeCrownWins").getAsInt();

        String arenaName;
        // The arena object carries its title under "arena" in one response shape and under "name"
        // in another. The "arena" key is used whenever it is present.
        if (playerProfile.getAsJsonObject("arena").get("arena") != null) {
            arena = playerProfile.getAsJsonObject("arena");
            arenaName = arena.get("arena").getAsString();
        } else {
            arena = playerProfile.getAsJsonObject("arena");
            arenaName = arena.get("name").getAsString();
        }

        // For a title containing "league" in any case, the second space-separated word is parsed
        // as the league number, so "League 3" sets league 3. A non-numeric or missing second word
        // makes this line throw.
        if (arenaName.toLowerCase().contains("league")) {
            int league = Integer.parseInt(arenaName.split(" ")[1]);
            player.setLeague(league);
        }

        player.setTag(tag);
        player.setDonations(donation);
        player.setHighestTrophies(trophiesHighest);
        player.setLastKnownTrophies(trophies);
        player.setChallengeCards(cc);
        player.setTourneyCards(tc);
        player.setTourneyGames(tournamentGames);
        player.setTotalDonations(donationsT);
        player.setTotalGames(totalGames);
        player.setWins(wins);
        player.setLosses(losses);
        player.setDraws(draws);
        player.setThreeCrowns(threeCrownWins);

        return player;
    }

    /**
     * Returns the localized chest name, upper-cased with the default locale. Types without a case
     * here get an empty string.
     */
    public static String getChestNameUpper(Context context, ChestType chestType) {
        switch (chestType) {
            case SILVER:
                return context.getResources().getString(R.string.chest_silver).toUpperCase();
            case GOLD:
                return context.getResources().getString(R.string.chest_gold).toUpperCase();
            case GIANT:
                return context.getResources().getString(R.string.chest_giant).toUpperCase();
            case MAGIC:
                return context.getResources().getString(R.string.chest_magical).toUpperCase();
            case SUPER:
                return context.getResources().getString(R.string.chest_super_magical).toUpperCase();
            case LEGENDARY:
                return context.getResources().getString(R.string.chest_legendary).toUpperCase();
            case EPIC:
                return context.getResources().getString(R.string.chest_epic).toUpperCase();
            default:
                return "";
        }
    }

    /**
     * Returns the localized description through MainActivity's instance. Unlisted types return
     * null, not the empty string that getChestNameUpper returns.
     */
    public static String getChestDescription(ChestType chestType) {
        switch (chestType) {
            case SILVER:
                return MainActivity.getInstance().getResources().getString(R.string.info_chest_silver);
            case GOLD:
                return MainActivity.getInstance().getResources().getString(R.string.info_chest_gold);
            case GIANT:
                return MainActivity.getInstance().getResources().getString(R.string.info_chest_giant);
            case MAGIC:
                return MainActivity.getInstance().getResources().getString(R.string.info_chest_magical);
            case SUPER:
                return MainActivity.getInstance().getResources().getString(R.string.info_chest_super_magical);
            case LEGENDARY:
                return MainActivity.getInstance().getResources().getString(R.string.info_chest_legendary);
            case EPIC:
                return MainActivity.getInstance().getResources().getString(R.string.info_chest_epic);
            default:
                return null;
        }
    }

    /**
     * Encodes each chest as one letter to build the string that indicesForCode searches: s silver,
     * g gold, i giant, m magic, u super, l legendary, e epic.
     */
    public static String buildSignature(List<Chest> chests) {
        // Only the first call builds the signature. The cache is never reset in this class, so a
        // different list passed later is ignored.
        if (chestSignature == null) {
            StringBuilder sb = new StringBuilder();
            for (Chest chest : chests) {
                String chstr;
                switch (chest.getType()) {
                    case SILVER:
                        chstr = "s";
                        break;
                    case GOLD:
                        chstr = "g";
                        break;
                    case GIANT:
                        chstr = "i";
                        break;
                    case MAGIC:
                        chstr = "m";
                        break;
                    case SUPER:
                        chstr = "u";
                        break;
                    case LEGENDARY:
                        chstr = "l";
                        break;
                    case EPIC:
                        chstr = "e";
                        break;
                    default:
                        // A type without a letter adds nothing, so the signature then has fewer
                        // letters than the list has chests.
                        continue;
                }
                sb.append(chstr);
            }
            chestSignature = sb.toString();
        }
        return chestSignature;
    }

    /**
     * Reads the cycle from the chests.txt asset, one chest per line, with each id equal to the
     * zero-based line number. Each call reads the file again and returns a new list, so callers
     * may change their copy freely.
     */
    public static List<Chest> loadChests(Context context) {
        List<Chest> chests = new ArrayList<>();
        try {
            InputStream is = context.getAssets().open("chests.txt");
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader reader = new BufferedReader(isr);
            String line;
            int i = 0;
            while ((line = reader.readLine()) != null) {
                Chest chest = new Chest();
                chest.setId(i);
                // Lines are compared case-insensitively with the toString of only four types. Any
                // other line still adds a chest, with its type left unset, so ids stay aligned
                // with line numbers.
                if (line.equalsIgnoreCase(ChestType.SILVER.toString())) {
                    chest.setType(ChestType.SILVER);
                } else if (line.equalsIgnoreCase(ChestType.GOLD.toString())) {
                    chest.setType(ChestType.GOLD);
                } else if (line.equalsIgnoreCase(ChestType.GIANT.toString())) {
                    chest.setType(ChestType.GIANT);
                } else if (line.equalsIgnoreCase(ChestType.MAGIC.toString())) {
                    chest.setType(ChestType.MAGIC);
                }
                chests.add(chest);
                i++;
            }
            reader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return chests;
    }

    /**
     * Works out the player's position in the cycle from the profile and upcoming-chest JSON, and
     * stores the pattern and that position in SettingsStore. The returned list holds the next six
     * cycle chests in step order. After them come giant, magic, super, legendary and epic entries,
     * ordered by how many chests away each is.
     */
    public static List<Chest> buildUpcomingChests(Context context, PlayerLocal playerLocal) {
        List<Chest> chests = new ArrayList<>();
        JsonObject player = new Gson().fromJson(playerLocal.getJsonProfile(), JsonObject.class);
        JsonObject upcomingChests = new Gson().fromJson(playerLocal.getJsonChests(), JsonObject.class);
        int magicalOffset = 0;
        int giantOffset = 0;
        try {
            // If either key is missing, get returns null and the NullPointerException clears the
            // stored player stats and shows the stats screen. An empty list is returned, so no
            // position is stored from counts that were not read.
            magicalOffset = upcomingChests.get("magical").getAsInt();
            giantOffset = upcomingChests.get("giant").getAsInt();
        } catch (NullPointerException missingKey) {
            PlayerStatsDao playerStatsDao = new PlayerStatsDao(context);
            playerStatsDao.open();
            playerStatsDao.clear();
            playerStatsDao.close();
            MainActivity.getInstance().showFragment(new PlayerStatsFragment());
            return chests;
        }

        // The pattern has one character per position up to the farther of the two chests: 'i' at
        // the giant's offset, 'm' at the magic's offset, and '.' (any chest) elsewhere. For
        // example, giantOffset=3 and magicalOffset=5 give "...i.m". When both offsets are equal,
        // the giant wins.
        int length = Math.max(giantOffset, magicalOffset);
        StringBuilder pattern = new StringBuilder();

        for (int i = 0; i <= length; i++) {
            String s;
            if (i == giantOffset) {
                s = "i";
            } else if (i == magicalOffset) {
                s = "m";
            } else {
                s = ".";
            }
            pattern.append(s);
        }

        // The pattern is saved so that the pattern-based helpers and views can read it back later;
        // indicesForCode itself uses only its argument.
        SettingsStore.setChestsPattern(context, pattern.toString());
        List<Integer> indices = ChestUtils.indicesForCode(context, pattern.toString());
        // Only the first matching start is used, so the pattern must match at least once. The
        // cycle influence then shifts that start: a match at 40 with influence 2 gives position
        // 42, the index of the next chest.
        int position = indices.get(0);
        int influence = playerLocal.getCycleInfluence();
        position += influence;
        Integer superMagical = null;
        Integer legendary = null;
        Integer epic = null;

        try {
            // Special-chest counts are read only above trophy thresholds: super above 400, epic
            // above 1000 and legendary above 2000. A missing maxTrophies counts as 0, so then none
            // of them are read.
            JsonElement elementHighest = player.getAsJsonObject("stats").get("maxTrophies");
            int highest = elementHighest != null ? elementHighest.getAsInt() : 0;
            if (highest > 400) {
                superMagical = upcomingChests.get("superMagical").getAsInt();
            }
            if (highest > 2000) {
                legendary = upcomingChests.get("legendary").getAsInt();
            }
            if (highest > 1000) {
                epic = upcomingChests.get("epic").getAsInt();
            }
        } catch (NullPointerException | UnsupportedOperationException ex) {
            ex.printStackTrace();
        }
        List<Chest> allChests = loadChests(context);
        // Folds the shifted position into the list: 245 with 240 chests becomes 5.
        int currentIndex = position % allChests.size();
        // The stored id is the position just before the next chest, so it names the chest last
        // opened. Position 0 wraps to the last index, which is 239 with 240 chests.
        int next_index = currentIndex == 0 ? allChests.size() - 1 : currentIndex - 1;
        SettingsStore.setChestId(ChestUtils.wrapIndex(next_index));
        int x = 0;
        int priority = 0;
        // Takes six consecutive cycle chests, starting at the next one. wrapIndex carries them
        // over the end, so a start of 237 yields 237, 238, 239, 0, 1 and 2. Each gets id and
        // priority 0 to 5, its step count from now.
        for (int i = currentIndex; i <= currentIndex + 5; i++) {
            Chest chest;
            int index2;
            if (i < 0) {
                index2 = allChests.size() - i;
            } else {
                index2 = i;
            }
            chest = allChests.get(wrapIndex(index2));
            chest.setId(x);
            chest.setPriority(priority);
            chests.add(chest);
            x++;
            priority++;
        }
        List<Chest> specialChests = new ArrayList<>();
        // Giant and magic priorities are their distances from the next chest, and are 0 when the
        // next chest is itself of that type.
        int index = currentIndex % allChests.size();
        int index_hint = ChestUtils.wrapIndex(index);
        Chest giantChest = new Chest(ChestType.GIANT);
        // After the six cycle chests x is 6. Each special chest takes x + 1 before x advances, so
        // the five special chests get ids 7 to 11.
        giantChest.setId(x + 1);
        x++;
        giantChest.setPriority(ChestUtils.getChestDistanceFrom(context, index_hint, ChestType.GIANT));
        Chest magicChest = new Chest(ChestType.MAGIC);
        magicChest.setId(x + 1);
        x++;
        magicChest.setPriority(ChestUtils.getChestDistanceFrom(context, index_hint, ChestType.MAGIC));
        Chest s_chest = new Chest(ChestType.SUPER);
        s_chest.setId(x + 1);
        x++;
        Integer s_prio;
        // A missing count gets a negative placeholder. Because sortByPriority compares absolute
        // values, -400 sorts as 400. An influence greater than the count pushes the chest to 1000.
        // Otherwise the priority is the count minus the influence; for example, superMagical=20
        // and influence=3 give 17.
        if (superMagical == null) {
            s_prio = -400;
        } else if (influence > superMagical) {
            s_prio = 1000;
        } else {
            s_prio = superMagical - influence;
        }
        s_chest.setPriority(s_prio);
        Chest l_chest = new Chest(ChestType.LEGENDARY);
        l_chest.setId(x + 1);
        x++;
        Integer l_prio;
        // Uses the same rule as the super chest, with -2000 as the placeholder, which sorts as
        // 2000.
        if (legendary == null) {
            l_prio = -2000;
        } else if (influence > legendary) {
            l_prio = 1000;
        } else {
            l_prio = legendary - influence;
        }
        l_chest.setPriority(l_prio);
        Chest e_chest = new Chest(ChestType.EPIC);
        e_chest.setId(x + 1);
        Integer e_prio;
        // Uses the same rule again, with -1000 as the placeholder. It ties with the 1000 used when
        // the influence exceeds the count.
        if (epic == null) {
            e_prio = -1000;
        } else if (influence > epic) {
            e_prio = 1000;
        } else {
            e_prio = epic - influence;
        }
        e_chest.setPriority(e_prio);
        specialChests.add(giantChest);
        specialChests.add(magicChest);
        specialChests.add(s_chest);
        specialChests.add(l_chest);
        specialChests.add(e_chest);
        // Sorting here decides the order in which the special chests are appended, nearest first
        // by absolute priority.
        sortByPriority(specialChests);

        // A cycle chest whose priority equals the super, legendary or epic priority occupies the
        // slot where that special chest arrives, so it is dropped; s_prio 2 removes the cycle
        // chest at step 2. Only special priorities from 0 to 5 can match, so at most three chests
        // go, and at least eight entries remain for the sublists below.
        List<Chest> trashList = new ArrayList<>();
        for (int z = 0; z < chests.size(); z++) {
            Chest chest2 = chests.get(z);
            if (chest2.getPriority() == s_prio) {
                trashList.add(chest2);
            } else if (chest2.getPriority() == l_prio) {
                trashList.add(chest2);
            } else if (chest2.getPriority() == e_prio) {
                trashList.add(chest2);
            }
        }
        chests.removeAll(trashList);
        // The sorted special chests follow the remaining cycle chests, so every removal pulls the
        // nearest special chest into the first six positions.
        chests.addAll(specialChests);

        boolean addS = true;
        boolean addL = true;
        boolean addE = true;
        // Checks which of super, legendary and epic lie beyond the first six. Any that was pulled
        // forward is added to the right-hand part again, as the same object, so it appears in both
        // parts.
        for (int yx = 6; yx < chests.size(); yx++) {
            if (chests.get(yx).getType().equals(ChestType.SUPER)) {
                addS = false;
            }
            if (chests.get(yx).getType().equals(ChestType.LEGENDARY)) {
                addL = false;
            }
            if (chests.get(yx).getType().equals(ChestType.EPIC)) {
                addE = false;
            }
        }
        // right is a view of chests, so adding to it and sorting it change chests itself, and
        // left, taken afterwards, reads the updated list.
        List<Chest> right = chests.subList(6, chests.size());
        if (addS) {
            right.add(s_chest);
        }
        if (addL) {
            right.add(l_chest);
        }
        if (addE) {
            right.add(e_chest);
        }
        sortByPriority(right);

        List<Chest> left = chests.subList(0, 6);
        // The two parts are sorted separately: the first six stay in step order, and the remainder
        // is ordered by distance, with placeholders at their absolute values.
        sortByPriority(left);
        List<Chest> finalChests = new ArrayList<>();
        finalChests.addAll(left);
        finalChests.addAll(right);
        return finalChests;
    }

    /**
     * For each matched start, returns the chest right after the stored pattern, which is the next
     * one expected: a 3-letter pattern matched at 10 gives chest 13. The length comes from the
     * stored pattern, not from the code that produced the indices, and the asset is reloaded for
     * every index.
     */
    public static List<Chest> chestsForIndices(Context context, List<Integer> indices) {
        List<Chest> chests = new ArrayList<>();
        for (int index : indices) {
            int finalIndex = ChestUtils.wrapIndex(index + SettingsStore.getChestsPattern(context).length());
            chests.add(loadChests(context).get(finalIndex));
        }
        return chests;
    }

    /**
     * Fills the activity's tracker area from the stored state. A known position shows that chest,
     * the next four cycle chests and the time to the next giant and magic. No recorded chests
     * shows each type's share of the cycle. Recorded chests without a known position are listed,
     * and a ChestMatchTask is started. Tooltips are attached to the last-chest and upcoming views.
     */
    public static void updateChestViews(final Activity activity) {
        final CustomTextView coincidences = (CustomTextView) activity.findViewById(R.id.coincidencesViewNew);
        final ImageView c1 = (ImageView) activity.findViewById(R.id.c1);
        final TextView c1t = (TextView) activity.findViewById(R.id.textViewC1);
        final ImageView c2 = (ImageView) activity.findViewById(R.id.c2);
        final TextView c2t = (TextView) activity.findViewById(R.id.textViewC2);
        final ImageView c3 = (ImageView) activity.findViewById(R.id.c3);
        final TextView c3t = (TextView) activity.findViewById(R.id.textViewC3);
        final ImageView c4 = (ImageView) activity.findViewById(R.id.c4);
        final TextView c4t = (TextView) activity.findViewById(R.id.textViewC4);
        final ImageView lch = (ImageView) activity.findViewById(R.id.imageViewLastChest);
        final View lchview = activity.findViewById(R.id.infoLastChest);
        final View upcoming = activity.findViewById(R.id.infoUpcomingChest);

        List<String> listDataHeader = new ArrayList<>();
        final HashMap<String, List<Chest>> listHash = new HashMap<>();

        // Returns before any other view is changed when this view is missing, so the method is
        // harmless on layouts without the tracker.
        if (coincidences == null) {
            return;
        }
        final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.lvExpHistory);
        List<Chest> listContent = new ArrayList<>();

        final ImageView buttonUndo = (ImageView) activity.findViewById(R.id.buttonUndo);
        // displays either last chest, registered chests or ? based on new or old system

        addPressAnimation(lchview);
        addPressAnimation(upcoming);

        if (SettingsStore.getChestId() != -1) {
            buttonUndo.setVisibility(View.INVISIBLE);
            // new system active
            coincidences.setText("1 " + MainActivity.getInstance().getResources().getString(R.string.coincidence));
            coincidences.setOnClickListener(null);
            Chest currentChest;
            // lastChest takes precedence over a fresh asset copy when it is set, and its id is
            // overwritten with the stored position before distances are computed from it.
            if (ChestUtils.lastChest == null) {
                currentChest = ChestUtils.loadChests(MainActivity.getInstance()).get(wrapIndex(SettingsStore.getChestId()));
            } else {
                currentChest = ChestUtils.lastChest;
                currentChest.setId(SettingsStore.getChestId());
            }

            // Distances count from the current chest itself, so the giant distance is 0 when the
            // current chest is a giant.
            int distanceG = ChestUtils.getChestDistance(currentChest.getId(), ChestType.GIANT);
            int distanceM = ChestUtils.getChestDistance(currentChest.getId(), ChestType.MAGIC);
            final TextView nextGiant = (TextView) activity.findViewById(R.id.txtNextGiant);
            final TextView nextMagical = (TextView) activity.findViewById(R.id.txtNextMagical);
            // Shows the estimated wait in days, followed by the step count in brackets.
            nextGiant.setText(getWaitTimeText(currentChest.getId(), ChestType.GIANT) + " (" + distanceG + ")");
            nextMagical.setText(getWaitTimeText(currentChest.getId(), ChestType.MAGIC) + " (" + distanceM + ")");
            // Slots c1 to c4 show the chests one to four positions after the current one, each
            // wrapped across the cycle end. The asset is reloaded for every slot.
            for (int i = 1; i < 5; i++) {
                Chest nextChest = ChestUtils.loadChests(MainActivity.getInstance()).get(wrapIndex(currentChest.getId() + i));
                if (i == 1) {
                    c1.setImageResource(nextChest.getIconResource(activity));
                    c1t.setText("#1");
                } else if (i == 2) {
                    c2.setImageResource(nextChest.getIconResource(activity));
                    c2t.setText("#2");
                } else if (i == 3) {
                    c3.setImageResource(nextChest.getIconResource(activity));
                    c3t.setText("#3");
                } else if (i == 4) {
                    c4.setImageResource(nextChest.getIconResource(activity));
                    c4t.setText("#4");
                }
            }
            ((RelativeLayout) activity.findViewById(R.id.nextGiant)).setVisibility(View.VISIBLE);
            ((RelativeLayout) activity.findViewById(R.id.nextMagical)).setVisibility(View.VISIBLE);
            // The registered-chest history is hidden once the position is known.
            list.setVisibility(View.GONE);
            lch.setImageResource(currentChest.getIconResource(activity));
            final Chest finalCurrentChest = currentChest;

            lchview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tooltip shows the chest's name and its stored cycle position.
                    final SimpleTooltip tooltip = new SimpleTooltip.Builder(activity)
                            .anchorView(lchview)
                            .backgroundColor(Color.WHITE)
                            .gravity(Gravity.BOTTOM)
                            .modal(true)
                            .contentView(R.layout.tooltip_lastchest_layout, R.id.textTooltip)
                            .text(MainActivity.getInstance().getResources().getString(R.string.last_chest) + ": " + ChestUtils.getChestNameUpper(activity, finalCurrentChest.getType())
                                    + "\n" + MainActivity.getInstance().getResources().getString(R.string.position) + ": #" + finalCurrentChest.getId())
                            .build();
                    tooltip.show();
                    addPressAnimation(tooltip.findViewById(R.id.btnMore));
                    tooltip.findViewById(R.id.btnMore).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tooltip.isShowing()) {
                                tooltip.dismiss();
                            }
                            // The intent carries no chest type; the type reaches ChestClickPopup
                            // only through this static setter, so it is set before startActivity.
                            ChestClickPopup.setChest(finalCurrentChest.getType());
                            activity.startActivity(new Intent(activity, ChestClickPopup.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                        }
                    });
                }
            });

            upcoming.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final SimpleTooltip tooltip = new SimpleTooltip.Builder(activity)
                            .anchorView(upcoming)
                            .backgroundColor(Color.WHITE)
                            .gravity(Gravity.BOTTOM)
                            .modal(true)
                            .contentView(R.layout.tooltip_layout, R.id.textTooltip)
                            .text(MainActivity.getInstance().getResources().getString(R.string.info_upcoming1))
                            .build();
                    tooltip.show();
                }
            });
        } else {
            // new system inactive
            if (SettingsStore.getChestsPattern() == null || SettingsStore.getChestsPattern().isEmpty()) {
                buttonUndo.setVisibility(View.INVISIBLE);
                // With nothing registered, all 240 positions remain possible, hence the fixed
                // count.
                coincidences.setText("240 " + MainActivity.getInstance().getResources().getString(R.string.coincidences));
                // The pattern is empty in this branch, so the condition is true and the
                // placeholder icon is shown.
                lch.setImageResource(ChestUtils.lastChest == null || SettingsStore.getChestsPattern() == null || SettingsStore.getChestsPattern().isEmpty() ? R.drawable.placeholder_chest : ChestUtils.lastChest.getIconResource(activity));
                // calculate probabilities
                c1.setImageResource(R.drawable.chest_silver);
                c2.setImageResource(R.drawable.chest_gold);
                c3.setImageResource(R.drawable.chest_giant);
                c4.setImageResource(R.drawable.chest_magic);
                List<Chest> chests = loadChests(activity);
                int counterSilver = 0;
                int counterGolden = 0;
                int counterGiant = 0;
                int counterMagical = 0;
                for (Chest chest : chests) {
                    if (chest.getType().equals(ChestType.SILVER)) {
                        counterSilver++;
                    } else if (chest.getType().equals(ChestType.GOLD)) {
                        counterGolden++;
                    } else if (chest.getType().equals(ChestType.GIANT)) {
                        counterGiant++;
                    } else if (chest.getType().equals(ChestType.MAGIC)) {
                        counterMagical++;
                    }
                }
                // Each percentage is that type's share of the whole asset list, including lines of
                // any other type. For example, 13 of 240 is 5.4166..., which rounds up to 5.42.
                double pSilver = (double) counterSilver / chests.size() * 100;
                double pGolden = (double) counterGolden / chests.size() * 100;
                double pGiant = (double) counterGiant / chests.size() * 100;
                double pMagical = (double) counterMagical / chests.size() * 100;
                // Locale.ROOT forces a '.' separator, so the replace below finds ".00" and turns
                // "10.00" into "10". CEILING rounds every share up.
                NumberFormat numberFormat = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
                numberFormat.setRoundingMode(RoundingMode.CEILING);
                c1t.setText(numberFormat.format(pSilver).replace(".00", "") + "%");
                c2t.setText(numberFormat.format(pGolden).replace(".00", "") + "%");
                c3t.setText(numberFormat.format(pGiant).replace(".00", "") + "%");
                c4t.setText(numberFormat.format(pMagical).replace(".00", "") + "%");
                ((RelativeLayout) activity.findViewById(R.id.nextGiant)).setVisibility(View.INVISIBLE);
                ((RelativeLayout) activity.findViewById(R.id.nextMagical)).setVisibility(View.INVISIBLE);
                // A single entry carrying the no-chest text fills the history list.
                Chest info = new Chest();
                info.setDescription(MainActivity.getInstance().getResources().getString(R.string.no_chest_registered));
                listContent.add(info);

                upcoming.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final SimpleTooltip tooltip = new SimpleTooltip.Builder(activity)
                                .anchorView(upcoming)
                                .backgroundColor(Color.WHITE)
                                .gravity(Gravity.BOTTOM)
                                .modal(true)
                                .contentView(R.layout.tooltip_layout, R.id.textTooltip)
                                .text(MainActivity.getInstance().getResources().getString(R.string.info_upcoming2))
                                .build();
                        tooltip.show();
                    }
                });

                lchview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String chest = ChestUtils.lastChest == null || SettingsStore.getChestsPattern() == null || SettingsStore.getChestsPattern().isEmpty() ? activity.getResources().getString(R.string.none) : ChestUtils.getChestNameUpper(activity, ChestUtils.lastChest.getType());
                        final SimpleTooltip tooltip = new SimpleTooltip.Builder(activity)
                                .anchorView(lchview)
                                .backgroundColor(Color.WHITE)
                                .gravity(Gravity.BOTTOM)
                                .modal(true)
                                .contentView(R.layout.tooltip_lastchest_layout, R.id.textTooltip)
                                .text(MainActivity.getInstance().getResources().getString(R.string.last_chest) + ": " + chest
                                        + "\n" + MainActivity.getInstance().getResources().getString(R.string.position) + ": #" + MainActivity.getInstance().getString(R.string.unknown_yet))
                                .build();
                        tooltip.show();
                        // Without a registered last chest, the More button is hidden and gets no
                        // listener.
                        if (ChestUtils.lastChest == null || SettingsStore.getChestsPattern() == null || SettingsStore.getChestsPattern().isEmpty()) {
                            tooltip.findViewById(R.id.btnMore).setVisibility(View.GONE);
                            return;
                        }
                        addPressAnimation(tooltip.findViewById(R.id.btnMore));
                        tooltip.findViewById(R.id.btnMore).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (tooltip.isShowing()) {
                                    tooltip.dismiss();
                                }
                                ChestClickPopup.setChest(ChestUtils.lastChest.getType());
                                activity.startActivity(new Intent(activity, ChestClickPopup.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                            }
                        });
                    }
                });

                list.setVisibility(View.VISIBLE);
                listDataHeader.add(MainActivity.getInstance().getResources().getString(R.string.registered_chests) + " (0)");
                listHash.put(listDataHeader.get(0), listContent);

                ChestListAdapter listAdapter = new ChestListAdapter(activity, listDataHeader, listHash);
                list.setAdapter(listAdapter);
                list.expandGroup(0);
            } else {
                buttonUndo.setVisibility(View.VISIBLE);
                // there are registered chests
                String outcome = SettingsStore.getChestsPattern(); // string pattern of chests
                // Matching the whole pattern is handed to ChestMatchTask in tracker-update mode.
                ChestMatchTask task = new ChestMatchTask(activity);
                task.setMode(ChestMatchTask.Mode.TRACKER_UPDATE);
                task.execute(new String[]{outcome});

                int index = 0;
                // Each recorded code becomes a list entry labelled by its zero-based order. Codes
                // that parseChestCodes does not recognize, such as '.', are left out, so the count
                // can be lower than the pattern length.
                List<Chest> regs = parseChestCodes(outcome);
                for (Chest reg : regs) {
                    reg.setDescription("#" + index);
                    listContent.add(reg);
                    index++;
                }

                // The last-chest icon shows the final recognized code in the pattern.
                lch.setImageResource(ChestUtils.chestFromCode(outcome).getIconResource(activity));
                lchview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final SimpleTooltip tooltip = new SimpleTooltip.Builder(activity)
                                .anchorView(v)
                                .backgroundColor(Color.WHITE)
                                .gravity(Gravity.BOTTOM)
                                .modal(true)
                                .contentView(R.layout.tooltip_lastchest_layout, R.id.textTooltip)
                                .text(MainActivity.getInstance().getResources().getString(R.string.last_chest) + ": " + ChestUtils.getChestNameUpper(activity, ChestUtils.chestFromCode(outcome).getType())
                                        + "\n" + MainActivity.getInstance().getResources().getString(R.string.position) + ": #"
                                        + MainActivity.getInstance().getString(R.string.unknown_yet))
                                .build();
                        tooltip.show();

                        addPressAnimation(tooltip.findViewById(R.id.btnMore));
                        tooltip.findViewById(R.id.btnMore).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (tooltip.isShowing()) {
                                    tooltip.dismiss();
                                }
                                ChestClickPopup.setChest(ChestUtils.chestFromCode(outcome).getType());
                                activity.startActivity(new Intent(activity, ChestClickPopup.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                            }
                        });
                    }
                });

                c1.setImageResource(R.drawable.chest_silver);
                c2.setImageResource(R.drawable.chest_gold);
                c3.setImageResource(R.drawable.chest_giant);
                c4.setImageResource(R.drawable.chest_magic);
                ((RelativeLayout) activity.findViewById(R.id.nextGiant)).setVisibility(View.INVISIBLE);
                ((RelativeLayout) activity.findViewById(R.id.nextMagical)).setVisibility(View.INVISIBLE);

                upcoming.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final SimpleTooltip tooltip = new SimpleTooltip.Builder(activity)
                                .anchorView(v)
                                .backgroundColor(Color.WHITE)
                                .gravity(Gravity.BOTTOM)
                                .modal(true)
                                .contentView(R.layout.tooltip_layout, R.id.textTooltip)
                                .text(MainActivity.getInstance().getResources().getString(R.string.info_upcoming2))
                                .build();
                        tooltip.show();
                    }
                });

                list.setVisibility(View.VISIBLE);
                // The header count is the number of recognized codes, not the pattern length.
                listDataHeader.add(MainActivity.getInstance().getResources().getString(R.string.registered_chests) + " (" + regs.size() + ")");
                listHash.put(listDataHeader.get(0), listContent);

                ChestListAdapter listAdapter = new ChestListAdapter(activity, listDataHeader, listHash);
                list.setAdapter(listAdapter);
                list.expandGroup(0);
            }
        }
    }

    /**
     * Opens the system screen that grants this package the overlay permission; below API 23 it
     * returns at once, because that permission is granted at install there. When a fragment is
     * given, the result goes to its onActivityResult with requestCode; otherwise it goes to the
     * activity's. The package name comes from the activity, or from the fragment's activity when
     * activity is null.
     */
    public static void requestOverlayPermission(Activity activity, Fragment fragment, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        String packageName = activity == null ? fragment.getActivity().getPackageName() : activity.getPackageName();

        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + packageName));
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Asks for confirmation. OK dismisses the tooltip, clears MainActivity.firstRun, marks
     * SettingsStore as created, disables the drawer and opens ActivityAdDecks. Cancel only closes
     * the dialog.
     */
    public static void showSkipDialog(final Context context, final SimpleTooltip tooltip) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_wtskip_title)
                .setMessage(R.string.dialog_wtskip_msg)
                .setIcon(null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (tooltip.isShowing()) {
                            tooltip.dismiss();
                        }
                        MainActivity.firstRun = false;
                        SettingsStore.setCreated(true);
                        try {
                            MainActivity.getInstance().setDrawerEnabled(false);
                        } catch (NullPointerException ignored) {

                        }
                        MainActivity.getInstance().startActivity(new Intent(MainActivity.getInstance(), ActivityAdDecks.class));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void showToast(Context context, String text) {
        Toast t = Toast.makeText(context, text, Toast.LENGTH_LONG);
        // getView() returns null for plain text toasts on newer Android versions, and the message
        // then keeps its default alignment.
        TextView tv = t.getView() == null ? null : (TextView) t.getView().findViewById(android.R.id.message);
        if (tv != null) {
            tv.setGravity(Gravity.CENTER);
        }
        t.show();
    }

    /**
     * Shows an API error document's message, or "request failed" without one. Only the text before
     * the first "|" is shown, trimmed, so "Player not found | 404" becomes "Player not found".
     * Pattern.quote is needed because a bare "|" is regex alternation and would split between
     * every character.
     */
    public static void showApiError(Context context, JsonObject profile) {
        showToast(context, (profile == null) ?
                context.getString(R.string.request_failed) :
                profile.get("message").getAsString().split(Pattern.quote("|"))[0].trim());
    }

    /**
     * Renders the same three states as updateChestViews into the floating window layout, reading
     * every setting through the view's context. Before that, it starts a ChestMatchTask in
     * register mode when no chest can be selected, or shows a plus marker only beside the type of
     * the chest after the stored position. No tooltip here offers the More button.
     */
    public static void updateFloatingWindow(final View view) {
        final Context context = view.getContext();
        final CustomTextView coincidences = (CustomTextView) view.findViewById(R.id.coincidences_fw);
        final ImageView c1 = (ImageView) view.findViewById(R.id.c1_fw);
        final TextView c1t = (TextView) view.findViewById(R.id.textViewC1_fw);
        final ImageView c2 = (ImageView) view.findViewById(R.id.c2_fw);
        final TextView c2t = (TextView) view.findViewById(R.id.textViewC2_fw);
        final ImageView c3 = (ImageView) view.findViewById(R.id.c3_fw);
        final TextView c3t = (TextView) view.findViewById(R.id.textViewC3_fw);
        final ImageView c4 = (ImageView) view.findViewById(R.id.c4_fw);
        final TextView c4t = (TextView) view.findViewById(R.id.textViewC4_fw);
        final ImageView lch = (ImageView) view.findViewById(R.id.imageViewLastChest_fw);
        final View lchview = view.findViewById(R.id.infoLastChest_fw);
        final View upcoming = view.findViewById(R.id.infoUpcomingChest_fw);
        addPressAnimation(lch);
        addPressAnimation(lchview);
        addPressAnimation(upcoming);

        // hasRegisteredChest fails both when there is no pattern and when the pattern matches zero
        // or several positions. In either case the task gets the stored pattern as is and runs in
        // widget mode.
        if (!hasRegisteredChest(context)) {
            ChestMatchTask matchTask = new ChestMatchTask(view);
            matchTask.setContext(context);
            matchTask.setMode(ChestMatchTask.Mode.REGISTER_CHEST);
            matchTask.setWidget(true);
            matchTask.execute(new String[]{SettingsStore.getChestsPattern(context)});
        } else {
            final ImageView silver = (ImageView) view.findViewById(R.id.imageViewSilver_fw);
            final ImageView plusSilver = (ImageView) view.findViewById(R.id.plusSilver_fw);
            final ImageView golden = (ImageView) view.findViewById(R.id.imageViewGolden_fw);
            final ImageView plusGolden = (ImageView) view.findViewById(R.id.plusGolden_fw);
            final ImageView giant = (ImageView) view.findViewById(R.id.imageViewGiant_fw);
            final ImageView plusGiant = (ImageView) view.findViewById(R.id.plusGiant_fw);
            final ImageView magical = (ImageView) view.findViewById(R.id.imageViewMagical_fw);
            final ImageView plusMagical = (ImageView) view.findViewById(R.id.plusMagical_fw);
            boolean showSilver, showGold, showGiant, showMagic;
            int lcId = SettingsStore.getChestId(context);
            showSilver = showGold = showGiant = showMagic = false;
            // The next chest's type is looked up only when the position is known. With a pattern
            // that matches exactly once, all four markers stay hidden.
            if (lcId != -1) { // new system
                // wrapIndex makes the chest after position 239 be position 0.
                Chest next = ChestUtils.loadChests(context).get(wrapIndex(SettingsStore.getChestId(context) + 1));
                if (next.getType().equals(ChestType.SILVER)) {
                    showSilver = true;
                } else if (next.getType().equals(ChestType.GOLD)) {
                    showGold = true;
                } else if (next.getType().equals(ChestType.GIANT)) {
                    showGiant = true;
                } else if (next.getType().equals(ChestType.MAGIC)) {
                    showMagic = true;
                }
            }
            if (showSilver) {
                silver.setVisibility(View.VISIBLE);
                plusSilver.setVisibility(View.VISIBLE);
            } else {
                silver.setVisibility(View.GONE);
                plusSilver.setVisibility(View.GONE);
            }

            if (showGold) {
                golden.setVisibility(View.VISIBLE);
                plusGolden.setVisibility(View.VISIBLE);
            } else {
                golden.setVisibility(View.GONE);
                plusGolden.setVisibility(View.GONE);
            }

            if (showGiant) {
                giant.setVisibility(View.VISIBLE);
                plusGiant.setVisibility(View.VISIBLE);
            } else {
                giant.setVisibility(View.GONE);
                plusGiant.setVisibility(View.GONE);
            }

            if (showMagic) {
                magical.setVisibility(View.VISIBLE);
                plusMagical.setVisibility(View.VISIBLE);
            } else {
                magical.setVisibility(View.GONE);
                plusMagical.setVisibility(View.GONE);
            }
        }
        // Without the coincidence view, only the marker section above is updated.
        if (coincidences != null) {
            final ImageView buttonUndo = (ImageView) view.findViewById(R.id.buttonUndo_fw);
            if (SettingsStore.getChestId(context) != -1) { // new system active
                buttonUndo.setVisibility(View.INVISIBLE);
                coincidences.setText("1 " + context.getResources().getString(R.string.coincidence));
                Chest currentChest;
                if (ChestUtils.lastChest == null) {
                    currentChest = ChestUtils.loadChests(context).get(wrapIndex(SettingsStore.getChestId(context)));
                } else {
                    currentChest = ChestUtils.lastChest;
                    currentChest.setId(SettingsStore.getChestId(context));
                }

                // Uses the context-based distance and wait-time helpers so that the window does
                // not read the asset through MainActivity.
                int distanceG = ChestUtils.getChestDistanceFrom(context, currentChest.getId(), ChestType.GIANT);
                int distanceM = ChestUtils.getChestDistanceFrom(context, currentChest.getId(), ChestType.MAGIC);
                final TextView nextGiant = (TextView) view.findViewById(R.id.txtNextGiant_fw);
                final TextView nextMagical = (TextView) view.findViewById(R.id.txtNextMagical_fw);
                nextGiant.setText(getWaitTimeTextFrom(context, currentChest.getId(), ChestType.GIANT) + " (" + distanceG + ")");
                nextMagical.setText(getWaitTimeTextFrom(context, currentChest.getId(), ChestType.MAGIC) + " (" + distanceM + ")");
                for (int i = 1; i < 5; i++) {
                    Chest nextChest = ChestUtils.loadChests(context).get(wrapIndex(currentChest.getId() + i));
                    if (i == 1) {
                        c1.setImageResource(nextChest.getIconResource(context));
                        c1t.setText("#1");
                    } else if (i == 2) {
                        c2.setImageResource(nextChest.getIconResource(context));
                        c2t.setText("#2");
                    } else if (i == 3) {
                        c3.setImageResource(nextChest.getIconResource(context));
                        c3t.setText("#3");
                    } else if (i == 4) {
                        c4.setImageResource(nextChest.getIconResource(context));
                        c4t.setText("#4");
                    }
                }
                ((RelativeLayout) view.findViewById(R.id.nextGiant_fw)).setVisibility(View.VISIBLE);
                ((RelativeLayout) view.findViewById(R.id.nextMagical_fw)).setVisibility(View.VISIBLE);
                lch.setImageResource(currentChest.getIconResource(context));
                final Chest finalCurrentChest = currentChest;
                // The icon's tooltip opens above it with a visible overlay, while the info view's
                // tooltip opens below; both hide the More button.
                lch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
                                .anchorView(v)
                                .backgroundColor(Color.WHITE)
                                .transparentOverlay(false)
                                .gravity(Gravity.TOP)
                                .modal(true)
                                .contentView(R.layout.tooltip_lastchest_layout, R.id.textTooltip)
                                .text(context.getResources().getString(R.string.last_chest) + ": " + ChestUtils.getChestNameUpper(context, finalCurrentChest.getType())
                                        + "\n" + context.getResources().getString(R.string.position) + ": #" + finalCurrentChest.getId())
                                .build();
                        tooltip.show();
                        tooltip.findViewById(R.id.btnMore).setVisibility(View.GONE);
                    }
                });
                lchview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
                                .anchorView(lchview)
                                .backgroundColor(Color.WHITE)
                                .gravity(Gravity.BOTTOM)
                                .modal(true)
                                .contentView(R.layout.tooltip_lastchest_layout, R.id.textTooltip)
                                .text(context.getResources().getString(R.string.last_chest) + ": " + ChestUtils.getChestNameUpper(context, finalCurrentChest.getType())
                                        + "\n" + context.getResources().getString(R.string.position) + ": #" + finalCurrentChest.getId())
                                .build();
                        tooltip.show();
                        tooltip.findViewById(R.id.btnMore).setVisibility(View.GONE);
                    }
                });
                upcoming.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
                                .anchorView(v)
                                .backgroundColor(Color.WHITE)
                                .gravity(Gravity.BOTTOM)
                                .modal(true)
                                .contentView(R.layout.tooltip_layout, R.id.textTooltip)
                                .text(context.getResources().getString(R.string.info_upcoming1))
                                .build();
                        tooltip.show();
                    }
                });
            } else {
                // No recorded pattern: the window shows the fixed count, the placeholder icon and
                // each type's share, rounded as in updateChestViews.
                if (SettingsStore.getChestsPattern(context) == null || SettingsStore.getChestsPattern(context).isEmpty()) {
                    buttonUndo.setVisibility(View.INVISIBLE);
                    coincidences.setText("240 " + context.getResources().getString(R.string.coincidences));
                    lch.setImageResource(ChestUtils.lastChest == null || SettingsStore.getChestsPattern() == null || SettingsStore.getChestsPattern().isEmpty() ? R.drawable.placeholder_chest : ChestUtils.lastChest.getIconResource(context));
                    // calculate probabilities
                    c1.setImageResource(R.drawable.chest_silver);
                    c2.setImageResource(R.drawable.chest_gold);
                    c3.setImageResource(R.drawable.chest_giant);
                    c4.setImageResource(R.drawable.chest_magic);
                    List<Chest> chests = loadChests(context);
                    int counterSilver = 0;
                    int counterGolden = 0;
                    int counterGiant = 0;
                    int counterMagical = 0;
                    for (Chest chest : chests) {
                        if (chest.getType().equals(ChestType.SILVER)) {
                            counterSilver++;
                        } else if (chest.getType().equals(ChestType.GOLD)) {
                            counterGolden++;
                        } else if (chest.getType().equals(ChestType.GIANT)) {
                            counterGiant++;
                        } else if (chest.getType().equals(ChestType.MAGIC)) {
                            counterMagical++;
                        }
                    }
                    double pSilver = (double) counterSilver / chests.size() * 100;
                    double pGolden = (double) counterGolden / chests.size() * 100;
                    double pGiant = (double) counterGiant / chests.size() * 100;
                    double pMagical = (double) counterMagical / chests.size() * 100;
                    NumberFormat numberFormat = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
                    numberFormat.setRoundingMode(RoundingMode.CEILING);
                    c1t.setText(numberFormat.format(pSilver).replace(".00", "") + "%");
                    c2t.setText(numberFormat.format(pGolden).replace(".00", "") + "%");
                    c3t.setText(numberFormat.format(pGiant).replace(".00", "") + "%");
                    c4t.setText(numberFormat.format(pMagical).replace(".00", "") + "%");
                    ((RelativeLayout) view.findViewById(R.id.nextGiant_fw)).setVisibility(View.INVISIBLE);
                    ((RelativeLayout) view.findViewById(R.id.nextMagical_fw)).setVisibility(View.INVISIBLE);


                    upcoming.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
                                    .anchorView(v)
                                    .backgroundColor(Color.WHITE)
                                    .gravity(Gravity.BOTTOM)
                                    .modal(true)
                                    .contentView(R.layout.tooltip_layout, R.id.textTooltip)
                                    .text(context.getResources().getString(R.string.info_upcoming2))
                                    .build();
                            tooltip.show();
                        }
                    });
                    lch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String chest = ChestUtils.lastChest == null || SettingsStore.getChestsPattern() == null || SettingsStore.getChestsPattern().isEmpty() ? context.getResources().getString(R.string.none) : ChestUtils.getChestNameUpper(context, ChestUtils.lastChest.getType());
                            final SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
                                    .anchorView(v)
                                    .backgroundColor(Color.WHITE)
                                    .transparentOverlay(false)
                                    .gravity(Gravity.TOP)
                                    .modal(true)
                                    .contentView(R.layout.tooltip_lastchest_layout, R.id.textTooltip)
                                    .text(context.getResources().getString(R.string.last_chest) + ": " + chest
                                            + "\n" + context.getResources().getString(R.string.position) + ": #" + context.getResources().getString(R.string.unknown_yet))
                                    .build();
                            tooltip.show();
                            tooltip.findViewById(R.id.btnMore).setVisibility(View.GONE);
                        }
                    });
                    lchview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String chest = ChestUtils.lastChest == null || SettingsStore.getChestsPattern() == null || SettingsStore.getChestsPattern().isEmpty() ? context.getResources().getString(R.string.none) : ChestUtils.getChestNameUpper(context, ChestUtils.lastChest.getType());
                            final SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
                                    .anchorView(v)
                                    .backgroundColor(Color.WHITE)
                                    .gravity(Gravity.BOTTOM)
                                    .modal(true)
                                    .contentView(R.layout.tooltip_lastchest_layout, R.id.textTooltip)
                                    .text(context.getResources().getString(R.string.last_chest) + ": " + chest
                                            + "\n" + context.getResources().getString(R.string.position) + ": #" + context.getResources().getString(R.string.unknown_yet))
                                    .build();
                            tooltip.show();
                            tooltip.findViewById(R.id.btnMore).setVisibility(View.GONE);
                        }
                    });

                } else {
                    // Recorded chests without a known position: the undo button is shown, and the
                    // match task runs in tracker-update and widget mode with the stored pattern.
                    buttonUndo.setVisibility(View.VISIBLE);
                    // there are registered chests
                    String outcome = SettingsStore.getChestsPattern(context); // string pattern of chests
                    ChestMatchTask task = new ChestMatchTask(view);
                    task.setContext(context);
                    task.setMode(ChestMatchTask.Mode.TRACKER_UPDATE);
                    task.setWidget(true);
                    task.execute(new String[]{outcome});

                    // The icon shows the last recognized code in the pattern, and both tooltips
                    // report the position as unknown.
                    lch.setImageResource(ChestUtils.chestFromCode(outcome).getIconResource(context));
                    lch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
                                    .anchorView(v)
                                    .backgroundColor(Color.WHITE)
                                    .transparentOverlay(false)
                                    .gravity(Gravity.TOP)
                                    .modal(true)
                                    .contentView(R.layout.tooltip_lastchest_layout, R.id.textTooltip)
                                    .text(context.getResources().getString(R.string.last_chest) + ": " + ChestUtils.getChestNameUpper(context, ChestUtils.chestFromCode(outcome).getType())
                                            + "\n" + context.getResources().getString(R.string.position) + ": #"
                                            + context.getResources().getString(R.string.unknown_yet))
                                    .build();
                            tooltip.show();
                            tooltip.findViewById(R.id.btnMore).setVisibility(View.GONE);
                        }
                    });
                    lchview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
                                    .anchorView(v)
                                    .backgroundColor(Color.WHITE)
                                    .gravity(Gravity.BOTTOM)
                                    .modal(true)
                                    .contentView(R.layout.tooltip_lastchest_layout, R.id.textTooltip)
                                    .text(context.getResources().getString(R.string.last_chest) + ": " + ChestUtils.getChestNameUpper(context, ChestUtils.chestFromCode(outcome).getType())
                                            + "\n" + context.getResources().getString(R.string.position) + ": #"
                                            + context.getResources().getString(R.string.unknown_yet))
                                    .build();
                            tooltip.show();
                            tooltip.findViewById(R.id.btnMore).setVisibility(View.GONE);
                        }
                    });
                    upcoming.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
                                    .anchorView(v)
                                    .backgroundColor(Color.WHITE)
                                    .gravity(Gravity.BOTTOM)
                                    .modal(true)
                                    .contentView(R.layout.tooltip_layout, R.id.textTooltip)
                                    .text(context.getResources().getString(R.string.info_upcoming2))
                                    .build();
                            tooltip.show();
                        }
                    });
                    c1.setImageResource(R.drawable.chest_silver);
                    c2.setImageResource(R.drawable.chest_gold);
                    c3.setImageResource(R.drawable.chest_giant);
                    c4.setImageResource(R.drawable.chest_magic);
                    ((RelativeLayout) view.findViewById(R.id.nextGiant_fw)).setVisibility(View.INVISIBLE);
                    ((RelativeLayout) view.findViewById(R.id.nextMagical_fw)).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * All debug output shares one tag, so it can be filtered together.
     */
    public static void logDebug(String msg) {
        Log.d("DDEBUG", msg);
    }

    /**
     * Loads a profile by tag through ProfileLoader and reports to the listener in a fixed order.
     * An invalid response gets only onInvalidResponse. Any other response gets onBeforeResponse,
     * then onResponseGood or onResponseBad. onAfterResponse always comes last, with the raw
     * response.
     */
    public static void fetchProfile(String tag, final ResponseListener listener) {
        ProfileLoader profileLoader = new ProfileLoader(new StringCallback() {
            @Override
            public void onResult(String response) {
                if (!isValidCode(response)) {
                    listener.onInvalidResponse(response);
                    listener.onAfterResponse(response);
                    return;
                }
                ResultPayload payload = PlayerApi.parsePlayer(response);
                JsonObject o = new Gson().fromJson(payload.getProfileJson(), JsonObject.class);
                listener.onBeforeResponse(payload, o);
                // Gson returns null for empty JSON input, so a payload without profile JSON counts
                // as bad, just like one with an "error" key.
                if (o == null || o.get("error") != null) {
                    listener.onResponseBad(payload, o);
                } else {
                    listener.onResponseGood(payload, o);
                }
                listener.onAfterResponse(response);
            }
        }, ProfileLoader.RequestType.PROFILE);
        profileLoader.execute(new String[]{tag});
    }

    /**
     * Opens this app's page in the store that playStore selects, first through the store app's
     * link scheme. If nothing handles that link, the same page opens as a web address. If that
     * also fails, a short error toast is shown.
     */
    public static void openAppStore(boolean playStore) {
        try {
            MainActivity.getInstance().startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse((playStore ? "market://details?id=" : "amzn://apps/android?p=") + MainActivity.getInstance().getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            try {
                MainActivity.getInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse((playStore ? "http://play.google.com/store/apps/details?id=" : "http://www.amazon.com/gp/mas/dl/android?p=") + MainActivity.getInstance().getPackageName())));
            } catch (ActivityNotFoundException anfe2) {
                Toast.makeText(MainActivity.getInstance(), MainActivity.getInstance().getResources().getString(R.string.error_no_app), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * getIdentifier returns 0 when this package has no drawable of that name.
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Applies the same rules as getCurrentChest, but reads settings and the asset through the
     * given context and takes the last chest of the matched pattern from chestsForIndicesBack.
     */
    public static Chest getSelectedChest(Context context) {
        String chestPattern = SettingsStore.getChestsPattern(context);
        Chest chest;
        if (SettingsStore.getChestId(context) == -1) { // old system
            if (chestPattern == null || chestPattern.isEmpty()) {
                return null;
            }
            List<Chest> chests = chestsForIndicesBack(context, indicesForCode(context, chestPattern));

            if (chests.size() != 1) {
                return null;
            } else {
                chest = chests.get(0);
            }
        } else {
            // As in getCurrentChest, the stored id is used unwrapped and must already be within
            // the list.
            chest = ChestUtils.loadChests(context).get(SettingsStore.getChestId(context));
        }
        return chest;
    }

    /**
     * Estimates the wait, in days, until the next chest of type after position seed. Only chests
     * strictly between seed and that chest count: silver 3 hours, gold 8, giant and magic 12, any
     * other type 0. For example, distance 4 from seed 10 counts chests 11 to 13; silver, gold and
     * silver make 14 hours, which rounds up to "1 day".
     */
    public static String getWaitTimeText(int seed, ChestType type) {
        int distance = getChestDistance(seed, type);
        int hours = 0;
        // A distance of 0 or 1 skips the loop entirely, giving "0 days".
        for (int i = 1; i < distance; i++) {
            seed++;
            Chest chest = ChestUtils.loadChests(MainActivity.getInstance()).get(wrapIndex(seed));
            switch (chest.getType()) {
                case SILVER:
                    hours += 3;
                    break;
                case GOLD:
                    hours += 8;
                    break;
                case GIANT:
                case MAGIC:
                    hours += 12;
                    break;
            }
        }

        // CEILING turns any part of a day into a whole day, and only exactly "1" takes the
        // singular word.
        NumberFormat numberFormat = new DecimalFormat("#0");
        numberFormat.setRoundingMode(RoundingMode.CEILING);
        String days = numberFormat.format(hours / 24.0);
        return days.equals("1") ? days + " " + MainActivity.getInstance().getResources().getString(R.string.day) : days + " " + MainActivity.getInstance().getResources().getString(R.string.days);
    }

    /**
     * Gives the same estimate as getWaitTimeText, with the cycle, the distance and the strings
     * read through the given context.
     */
    public static String getWaitTimeTextFrom(Context context, int seed, ChestType type) {
        int distance = getChestDistanceFrom(context, seed, type);
        int hours = 0;
        for (int i = 1; i < distance; i++) {
            seed++;
            Chest chest = ChestUtils.loadChests(context).get(wrapIndex(seed));
            switch (chest.getType()) {
                case SILVER:
                    hours += 3;
                    break;
                case GOLD:
                    hours += 8;
                    break;
                case GIANT:
                case MAGIC:
                    hours += 12;
                    break;
            }
        }

        NumberFormat numberFormat = new DecimalFormat("#0");
        numberFormat.setRoundingMode(RoundingMode.CEILING);
        String days = numberFormat.format(hours / 24.0);
        return days.equals("1") ? days + " " + context.getResources().getString(R.string.day) : days + " " + context.getResources().getString(R.string.days);
    }

    /**
     * Maps each matched start to the chest at the stored pattern's last letter, the one registered
     * most recently. A 3-letter pattern matched at 239 gives 239 + 3 - 1 = 241, which wraps to 1.
     */
    public static List<Chest> chestsForIndicesBack(Context context, List<Integer> indices) {
        List<Chest> chests = new ArrayList<>();

        for (int index : indices) {
            int finalIndex = ChestUtils.wrapIndex(index + SettingsStore.getChestsPattern(context).length() - 1);
            chests.add(loadChests(context).get(finalIndex));
        }
        return chests;
    }

    /**
     * Turns a chest code string into chests. Text containing a space is split into tokens, each of
     * which must be a single letter. Otherwise every character is one code. Letters match
     * case-insensitively, and anything else, such as '.' or an empty token from doubled spaces, is
     * skipped. So "..i.m" yields a giant chest and then a magic chest.
     */
    public static List<Chest> parseChestCodes(String text) {
        List<Chest> chests = new ArrayList<>();

        List<String> codes = new ArrayList<>();
        if (text.contains(" ")) {
            // Arrays.asList gives a fixed-size list, which is only read below.
            codes = Arrays.asList(text.split(" "));
        } else {
            char[] codeChars = text.toCharArray();
            for (char cc : codeChars) {
                codes.add(String.valueOf(cc));
            }
        }

        for (String code : codes) {
            Chest chest;
            if (code.equalsIgnoreCase("S")) {
                chest = new Chest(ChestType.SILVER);
            } else if (code.equalsIgnoreCase("G")) {
                chest = new Chest(ChestType.GOLD);
            } else if (code.equalsIgnoreCase("I")) {
                chest = new Chest(ChestType.GIANT);
            } else if (code.equalsIgnoreCase("M")) {
                chest = new Chest(ChestType.MAGIC);
            } else if (code.equalsIgnoreCase("U")) {
                chest = new Chest(ChestType.SUPER);
            } else if (code.equalsIgnoreCase("L")) {
                chest = new Chest(ChestType.LEGENDARY);
            } else if (code.equalsIgnoreCase("E")) {
                chest = new Chest(ChestType.EPIC);
            } else {
                continue;
            }
            chests.add(chest);
        }
        return chests;
    }

    /**
     * MainActivity-based twin of chestsForIndices(Context, List): for each matched start, the
     * chest right after the stored pattern.
     */
    public static List<Chest> chestsForIndices(List<Integer> indices) {
        List<Chest> chests = new ArrayList<>();
        for (int index : indices) {
            int finalIndex = ChestUtils.wrapIndex(index + SettingsStore.getChestsPattern().length());
            chests.add(loadChests(MainActivity.getInstance()).get(finalIndex));
        }
        return chests;
    }

    /**
     * Compares the running package name with a Base64-encoded constant and finishes the activity
     * when they differ. Every Java runtime must support UTF-8, so the catch is not reached in
     * practice.
     */
    public static void checkPackageName(Activity activity) {
        try {
            String encoded = "ZXUudHVkb3IudWx0aW1hdGVjaGVzdHRyYWNrZXJmb3JjbGFzaA==";
            byte[] data = Base64.decode(encoded, Base64.DEFAULT);
            String encoded2 = new String(data, "UTF-8");
            if (!activity.getPackageName().equals(encoded2)) {
                activity.finish();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // shrinks the view while it is pressed
    public static void addPressAnimation(View view) {
        // Both animators are built once per call and reused for every touch on this view.
        final PropertyValuesHolder pvhx = PropertyValuesHolder.ofFloat("scaleX", 0.93f);
        final PropertyValuesHolder pvhy = PropertyValuesHolder.ofFloat("scaleY", 0.93f);
        final ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(view, pvhx, pvhy);
        scaleDown.setDuration(100);

        final PropertyValuesHolder pvhx2 = PropertyValuesHolder.ofFloat("scaleX", 1f);
        final PropertyValuesHolder pvhy2 = PropertyValuesHolder.ofFloat("scaleY", 1f);
        final ObjectAnimator scaleUp = ObjectAnimator.ofPropertyValuesHolder(view, pvhx2, pvhy2);
        scaleUp.setDuration(100);

        // setOnTouchListener replaces any touch listener previously set on the view.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        scaleDown.start();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Cancelling the shrink first stops both animators from driving the scale
                        // at once when a quick tap ends.
                        scaleDown.cancel();
                        scaleUp.start();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        scaleDown.cancel();
                        scaleUp.start();
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's click listener still
                // fires.
                return false;
            }
        });
    }

    /**
     * True when getCurrentChest can name a chest: a stored position, or a pattern that matches
     * exactly one position.
     */
    public static boolean hasSelectedChest() {
        return getCurrentChest() != null;
    }

    /**
     * Returns the last recognized chest in the code. At least one code must be recognized, because
     * an empty list makes get(-1) throw.
     */
    public static Chest chestFromCode(String code) {
        List<Chest> chests = ChestUtils.parseChestCodes(code);
        return chests.get(chests.size() - 1);
    }

    /**
     * Returns, without duplicates, every cycle position at which the code matches. The match is
     * letter for letter against the cycle signature and case-sensitive, and '.' matches any chest.
     */
    public static List<Integer> indicesForCode(Context context, String chestStrings) {
        List<Chest> chests = loadChests(context);
        String sig = buildSignature(chests);
        // Appending the signature's first N letters, N being the code length, lets a code match
        // across the end of the cycle. The code must be no longer than the signature, or substring
        // throws.
        String fullSignature = sig + sig.substring(0, chestStrings.length());
        List<Integer> indices = new ArrayList<>();
        // Turns u, l and e into wildcards. The backslash only escapes the dot for replaceAll, so
        // the regex receives a bare '.'.
        String searchPattern = chestStrings.replaceAll("[ule]", "\\.");
        // An empty code stays unanchored and matches in every region, so every start position is
        // returned, which is the 240-coincidences state.
        if (!searchPattern.isEmpty()) {
            searchPattern = "^" + searchPattern + "$";
        }
        Pattern pattern = Pattern.compile(searchPattern);
        Matcher matcher = pattern.matcher(fullSignature);
        final int len = fullSignature.length();
        // Every (start, end) region is tried. The matcher's default anchoring bounds make ^ and $
        // match at the region's ends, so find succeeds only where the region is exactly one
        // occurrence of the code. The cost grows with the square of the signature length.
        for (int start = 0; start < len; start++) {
            int end = start + 1;
            while (end <= len) {
                matcher.region(start, end);
                if (matcher.find()) {
                    // A start in the appended tail folds back onto the cycle: with a 240-letter
                    // signature, a match at 240 equals one at 0 and is dropped as a duplicate.
                    int index = start % 240;
                    if (!indices.contains(index)) {
                        indices.add(index);
                    }
                }
                end++;
            }
        }
        return indices;
    }

    /**
     * MainActivity-based twin of chestsForIndicesBack: for each matched start, the chest at the
     * stored pattern's last letter.
     */
    public static List<Chest> chestsForIndicesLast(List<Integer> indices) {
        List<Chest> chests = new ArrayList<>();

        for (int index : indices) {
            int finalIndex = ChestUtils.wrapIndex(index + SettingsStore.getChestsPattern().length() - 1);
            chests.add(loadChests(MainActivity.getInstance()).get(finalIndex));
        }
        return chests;
    }

    /**
     * Starts the FloatingWindowIcon service through MainActivity's instance; stopFloatingWindow
     * stops it the same way.
     */
    public static void startFloatingWindow() {
        MainActivity.getInstance().startService(new Intent(MainActivity.getInstance(), FloatingWindowIcon.class));
    }

    /**
     * True when getSelectedChest can name a chest through the given context.
     */
    public static boolean hasRegisteredChest(Context context) {
        return getSelectedChest(context) != null;
    }

    public static void stopFloatingWindow() {
        MainActivity.getInstance().stopService(new Intent(MainActivity.getInstance(), FloatingWindowIcon.class));
    }

    /**
     * Sorts in place by absolute priority, so the placeholders -400, -1000 and -2000 sort as 400,
     * 1000 and 2000; for example, -400, 3, 1000 becomes 3, -400, 1000. A null priority makes
     * compare return 1, whichever side it is on.
     */
    private static void sortByPriority(List<Chest> chests) {
        Collections.sort(chests, new Comparator<Chest>() {
            @Override
            public int compare(Chest ch1, Chest ch2) {
                Integer prio1 = ch1.getPriority();
                Integer prio2 = ch2.getPriority();
                if (prio1 == null || prio2 == null) {
                    return 1;
                }
                if (prio1 < 0) {
                    prio1 = Math.abs(prio1);
                }
                if (prio2 < 0) {
                    prio2 = Math.abs(prio2);
                }
                // Absolute values make -1000 and 1000 compare equal, so their relative order is
                // kept.
                return prio1 - prio2;
            }
        });
    }

    /**
     * Below API 23, overlays need no runtime grant, so the check short-circuits before
     * canDrawOverlays, which exists only from API 23 onward. TargetApi silences the lint warning
     * for that call.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Rejects null, empty, "-1" and "[]", the responses that fetchProfile passes to
     * onInvalidResponse.
     */
    public static boolean isValidCode(String profileCode) {
        return profileCode != null && !profileCode.isEmpty() && !profileCode.equals("-1") && !profileCode.equals("[]");
    }

    /**
     * Opens the profile link in the app named by the package first. If that app is missing,
     * startActivity throws, and the same link is opened without a package so that any handler,
     * such as a browser, can take it.
     */
    public static void openInstagram(Context context) {
        String url = "http://instagram.com/_u/exampledev";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage("com.instagram.android");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Counts a network that is still connecting as online. getActiveNetworkInfo returns null when
     * there is no default network, which gives false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }
}
