package com.taldevio.crushblock.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import org.junit.Test;

/**
 * The language picker, the settings buttons and the way back to the menu.
 */
public class MenusTest {

    @Test
    public void badgesPickEachLanguageWhileGapsPickNothing() {
        GameHarness g = new GameHarness();
        g.seconds(3.1f);
        // With no language yet, a tap between badges and one where the back button would be
        // both leave the picker open.
        g.tap(540, 370);
        g.tap(115, -670);
        assertEquals("SelectLanguage", g.state());
        assertEquals(0, SnakeCrushBlock.language);

        for (int language = 1; language <= 5; language++) {
            g.tap(540, 470 - 200 * (language - 1));
            assertEquals(language, g.prefs().getInteger("intLan"));
            assertEquals("Login", g.state());
            // The menu's badge opens the picker again.
            g.tap(900, 830);
            assertEquals("SelectLanguage", g.state());
        }
        g.tap(115, -670);
        assertEquals("Login", g.state());
    }

    @Test
    public void settingsButtonsToggleAndSaveWhileMusicFollowsItsToggle() {
        GameHarness g = new GameHarness();
        g.toMenu();
        g.tap(365, -670);
        g.tap(610, -670);
        g.tap(850, -670);
        Preferences prefs = g.prefs();
        assertTrue(prefs.getBoolean("bVibrationsIsOpen"));
        assertFalse(prefs.getBoolean("bSoundIsOpen"));
        assertFalse(prefs.getBoolean("bMusicIsOpen"));
        verify(g.music).pause();

        g.tap(850, -670);
        assertTrue(prefs.getBoolean("bMusicIsOpen"));
        verify(g.music, times(2)).play();
    }

    @Test
    public void backLeadsToTheMenuFromShopPauseAndGameOver() {
        GameHarness g = new GameHarness();
        g.toMenu();
        g.tap(940, -310);
        assertEquals("Development", g.state());
        g.tap(115, -670);
        assertEquals("Login", g.state());

        g.play();
        g.tap(100, -840);
        assertEquals("Pause", g.state());
        g.key(Input.Keys.BACK);
        assertEquals("Login", g.state());

        // Back on the continue offer ends the run.
        g.play();
        g.lose();
        assertEquals("GoOn", g.state());
        g.key(Input.Keys.BACKSPACE);
        assertEquals("GameOver", g.state());
        g.tap(115, -670);
        assertEquals("Login", g.state());
    }
}
