/*
 * Drives the shop through GameHarness, setting money and levels directly and reading the saved
 * preferences back. Skins take part payments until paid, upgrades charge per step up to a cap, and
 * a set run of corner taps unlocks extra coins.
 */
package com.taldevio.crushblock.core;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Preferences;
import org.junit.Test;

/**
 * Skins and upgrades in the shop, and the testers' coins.
 */
public class ShopTest {

    /**
     * Preference keys of the six upgrade levels, in the same order as the cards tapEveryUpgrade
     * taps.
     */
    private static final String[] LEVELS = {"intCan", "intMaxCan", "intSuper", "intBoy", "intGirl", "intSlow"};

    /**
     * The start length, max length, super, magnet, double and sandwatch cards.
     */
    private static void tapEveryUpgrade(GameHarness g) {
        g.tap(165, 680);
        g.tap(915, 680);
        g.tap(915, 375);
        g.tap(665, 375);
        g.tap(415, 375);
        g.tap(165, 300);
    }

    private static void assertLevels(GameHarness g, int... levels) {
        for (int i = 0; i < levels.length; i++) {
            assertEquals(LEVELS[i], levels[i], g.prefs().getInteger(LEVELS[i]));
        }
    }

    /**
     * Opens the shop on a first run, holding the starting 100 coins.
     */
    private static GameHarness shop() {
        GameHarness g = new GameHarness();
        g.toMenu();
        g.tap(940, -310);
        return g;
    }

    @Test
    public void skinTapsPayTowardTheirPriceAndSelectOnceUnlocked() {
        GameHarness g = shop();
        Preferences prefs = g.prefs();
        // Skin 1 costs 100, all the money there is.
        g.tap(150, -175);
        // All 100 goes on skin 1, its remaining price y1 falls to 0, and it becomes the selected
        // skin.
        assertEquals(0, SnakeCrushBlock.money);
        assertEquals(0, prefs.getInteger("y1"));
        assertEquals(1, prefs.getInteger("intSerpent"));

        g.tap(150, 75);
        assertEquals(0, prefs.getInteger("intSerpent"));
        // Skin 2 stays locked without money.
        g.tap(150, -425);
        assertEquals(100, prefs.getInteger("y2"));
        assertEquals(0, prefs.getInteger("intSerpent"));

        // A swipe moves the strip one column, so the same place now holds skin 3, priced 200.
        g.press(600, 0);
        g.press(400, 0);
        g.release();
        g.seconds(1);
        SnakeCrushBlock.money = 100;
        g.tap(150, 75);
        // Skin 3 takes the 100 on hand toward its 200, leaving 100 owed in y3 and the selection
        // unchanged.
        assertEquals(100, prefs.getInteger("y3"));
        assertEquals(0, SnakeCrushBlock.money);
        assertEquals(0, prefs.getInteger("intSerpent"));
    }

    @Test
    public void upgradesRaiseTheirLevelForTheirPriceUpToTheirCap() {
        GameHarness g = shop();
        // 3800, the sum of the six first-step prices, so one round spends it all.
        SnakeCrushBlock.money = 550 + 550 + 750 + 750 + 600 + 600;
        tapEveryUpgrade(g);
        assertEquals(0, SnakeCrushBlock.money);
        assertLevels(g, 11, 55, 5, 5, 6, 6);

        // Not enough money: nothing changes.
        tapEveryUpgrade(g);
        assertLevels(g, 11, 55, 5, 5, 6, 6);

        // With every level at its cap, the taps charge nothing and change nothing.
        SnakeCrushBlock.money = 99999;
        SnakeCrushBlock.canCount = 30;
        g.set("maxCan", 995);
        g.set("superLevel", 15);
        g.set("magnetLevel", 20);
        g.set("doubleLevel", 30);
        g.set("slowLevel", 30);
        tapEveryUpgrade(g);
        assertEquals(99999, SnakeCrushBlock.money);
        assertLevels(g, 30, 995, 15, 20, 30, 30);
    }

    @Test
    public void cornerSequenceGrantsTestersCoinsUpTo9999() {
        GameHarness g = new GameHarness();
        g.toMenu();
        // Vibration on, music off, and language 3 through the picker.
        g.tap(365, -670);
        g.tap(850, -670);
        g.tap(900, 830);
        g.tap(540, 70);
        g.tap(940, -310);

        // press() maps dy to y = 959 - dy, so dy 900 and -800 hit the top and bottom edges, and x
        // 100 and 950 the left and right.
        float[][] sequence = {{950, 900}, {950, -800}, {100, 900}, {950, 900}, {950, -800}, {100, 900}, {950, 900}, {100, 900}};
        for (float[] corner : sequence) {
            g.tap(corner[0], corner[1]);
        }
        assertEquals(100, SnakeCrushBlock.money);
        g.tap(100, 900);
        assertEquals(200, SnakeCrushBlock.money);
        assertEquals(200, g.prefs().getInteger("intMoney"));

        SnakeCrushBlock.money = 9950;
        // 9950 is under 9999, so the first tap adds 100; at 10050 the second adds nothing.
        g.tap(100, 900);
        g.tap(100, 900);
        assertEquals(10050, SnakeCrushBlock.money);
    }
}
