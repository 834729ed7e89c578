/*
 * Checks the start-up path on a first run, and that saved values come back when the game is
 * started again from disk.
 */
package com.taldevio.crushblock.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstRunLoadsEveryAssetThenSplashLeadsToLanguagePickerAndTopBadgeToMenu() {
        // The harness runs create(), which fails on any asset that is missing or can't be read.
        GameHarness g = new GameHarness();
        // Through 2.9 s the splash holds and the music has not started; by 3.1 s the picker shows
        // and the music plays.
        g.seconds(2.9f);
        assertEquals("Loading", g.state());
        verify(g.music, never()).play();

        g.seconds(0.2f);
        assertEquals("SelectLanguage", g.state());
        verify(g.music).play();

        g.tap(540, 470);
        assertEquals(1, g.prefs().getInteger("intLan"));
        assertEquals("Login", g.state());
    }

    @Test
    public void everythingSavedComesBackOnTheNextStartWhichOpensTheMenu() {
        GameHarness g = new GameHarness();
        g.toMenu();
        String[] fields = {"language", "bestScore", "money", "serpentIndex", "canCount", "maxCan", "doubleLevel",
                "magnetLevel", "superLevel", "slowLevel", "rateCount", "coinCounter", "musicOn", "soundOn", "vibrationOn"};
        // The first 12 fields take the numbers 2 through 13; the last three are toggles handled
        // apart.
        for (int i = 0; i < 12; i++) {
            g.set(fields[i], 2 + i);
        }
        g.set("musicOn", false);
        g.set("soundOn", false);
        ((int[]) g.get("skinPrices"))[4] = 0;
        // The vibration button switches vibration on and saves.
        g.press(365, -670);
        Object[] saved = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) {
            saved[i] = g.get(fields[i]);
        }
        // Copied so the check compares against the values held before the restart.
        int[] prices = ((int[]) g.get("skinPrices")).clone();

        // Resets the count so never() below covers only the restarted game.
        clearInvocations(g.music);
        g.start();
        for (int i = 0; i < fields.length; i++) {
            assertEquals(fields[i], saved[i], g.get(fields[i]));
        }
        assertArrayEquals(prices, (int[]) g.get("skinPrices"));
        // With a language saved, the splash leads straight to the menu, and music saved off is
        // never played.
        g.seconds(3.1f);
        assertEquals("Login", g.state());
        verify(g.music, never()).play();
    }
}
