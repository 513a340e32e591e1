/*
 * Checks the cycle arithmetic in ChestUtils against chests.txt. indicesForCode finds every start
 * position where a run of chest letters fits, with wildcards and with wrap-around from 239 to 0.
 * getChestDistance and getWaitTimeText count forward to the next chest of a type, also wrapping. A
 * started activity supplies the Context that indicesForCode reads the cycle through.
 */
package eu.ralnerel.ultimatechesttrackerforclash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import eu.ralnerel.ultimatechesttrackerforclash.model.Chest.ChestType;
import eu.ralnerel.ultimatechesttrackerforclash.utils.ChestUtils;

import static org.junit.Assert.assertEquals;

/**
 * The cycle rules the tracker rests on, over chests.txt (positions 235..239 are "giggg", 0..3 "sssm").
 */
@RunWith(RobolectricTestRunner.class)
public class ChestUtilsTest {

    /**
     * Used only as the Context that indicesForCode needs.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        AppTestSupport.fresh();
        main = AppTestSupport.startWith("CYCLE");
    }

    @Test
    public void patternsMatchWithWildcardsAndAcrossTheEndOfTheCycle() {
        // "mi" fits only one place in the cycle, so the result is a single start index.
        assertEquals(Arrays.asList(86), ChestUtils.indicesForCode(main, "mi"));
        // super, legendary and epic fit any chest
        assertEquals(Arrays.asList(85), ChestUtils.indicesForCode(main, "lmi"));
        // A trailing wildcard fits any chest, so it narrows nothing and gives the same matches as
        // "m" alone.
        assertEquals(ChestUtils.indicesForCode(main, "m"), ChestUtils.indicesForCode(main, "mu"));
        // Two wildcards fit every position, so all 240 starts match.
        assertEquals(240, ChestUtils.indicesForCode(main, "ue").size());
        // 237, 238, 239 then 0, 1, 2
        assertEquals(Arrays.asList(237), ChestUtils.indicesForCode(main, "gggsss"));
        // Two matches: one inside the cycle at 135, and one at 239 that wraps into positions 0 to
        // 4.
        assertEquals(Arrays.asList(135, 239), ChestUtils.indicesForCode(main, "gsssms"));
    }

    @Test
    public void distancesAndWaitsRunToTheNextChestOfTheType() {
        // A position that already holds the type counts as distance 0: position 26 is a giant.
        assertEquals(0, ChestUtils.getChestDistance(26, ChestType.GIANT));
        assertEquals(2, ChestUtils.getChestDistance(12, ChestType.MAGIC));
        // from 238 past the end: the first giant is at 26, the first magical at 3
        assertEquals(28, ChestUtils.getChestDistance(238, ChestType.GIANT));
        assertEquals(5, ChestUtils.getChestDistance(238, ChestType.MAGIC));
        // 27 chests of 158 hours between, 4 of 17 hours, one gold of 8 hours, none
        assertEquals("7 days", ChestUtils.getWaitTimeText(238, ChestType.GIANT));
        assertEquals("1 day", ChestUtils.getWaitTimeText(238, ChestType.MAGIC));
        assertEquals("1 day", ChestUtils.getWaitTimeText(12, ChestType.MAGIC));
        // From 25 the giant at 26 is the very next chest, so no chest stands between them and the
        // wait is 0 days.
        assertEquals("0 days", ChestUtils.getWaitTimeText(25, ChestType.GIANT));
    }
}
