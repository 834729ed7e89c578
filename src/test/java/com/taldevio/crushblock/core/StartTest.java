package com.taldevio.crushblock.core;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstRunLoadsEveryAssetThenSplashLeadsToLanguagePickerAndTopBadgeToMenu() {
        // The harness runs create(), which fails on any asset that is missing or can't be read.
        GameHarness g = new GameHarness();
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
}
