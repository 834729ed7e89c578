/*
 * Plays taps and keys through GameHarness, where DesktopLauncher turns action codes into calls on
 * the spied ads object, whose rewarded ads always count as watched. Verifying that spy and the
 * mocked Application shows which ad, rating page or exit each screen caused.
 */
package com.taldevio.crushblock.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Input;
import java.security.Permission;
import org.junit.Test;

/**
 * The offers, the rate button and the exit screen, with the desktop launcher as the callback.
 */
public class CallbackTest {

    @Test
    public void continueOfferResumesALostRunOnceWithItsScoreKept() {
        GameHarness g = new GameHarness();
        g.toMenu();
        g.play();
        g.lose();
        assertEquals("GoOn", g.state());

        // The centre tap takes the offer: the rewarded ad for action 2 marks the continue used and
        // asks render() to resume the run.
        g.tap(540, 0);
        assertEquals("Game", g.state());
        assertTrue(SnakeCrushBlock.continueUsed);
        assertEquals(10, SnakeCrushBlock.snakeLength);
        assertEquals(1, g.get("score"));

        // With the continue used, the next loss ends the run and adds to the kept score, 1 + 1 =
        // 2.
        g.lose();
        assertEquals("GameOver", g.state());
        assertEquals(2, g.get("score"));
    }

    @Test
    public void continueCountdownRunningOutEndsTheRun() {
        GameHarness g = new GameHarness();
        g.toMenu();
        g.play();
        g.lose();
        // The offer is still open after 6 more seconds and gone after 8, and a lapsed offer plays
        // no rewarded ad.
        g.seconds(6);
        assertEquals("GoOn", g.state());
        g.seconds(2);
        assertEquals("GameOver", g.state());
        verify(g.ads, never()).showRewardedAd(any());
    }

    @Test
    public void freeCoinBadgeAddsThirtyCoins() {
        GameHarness g = new GameHarness();
        g.toMenu();
        // Above 120 the badge is live; action 1 adds 30 to the first run's 100 and resets the
        // counter.
        SnakeCrushBlock.coinCounter = 121;
        g.tap(300, 900);
        assertEquals(130, SnakeCrushBlock.money);
        assertEquals(0, SnakeCrushBlock.coinCounter);
        // The offer waits again, so a second tap adds nothing.
        g.tap(300, 900);
        assertEquals(130, SnakeCrushBlock.money);
    }

    @Test
    public void rateButtonShowsAnInterstitialTwiceThenTheRateDialog() {
        GameHarness g = new GameHarness();
        g.toMenu();
        // Each of the first two taps raises intRate and shows an interstitial; the third opens the
        // rating page.
        g.tap(937, -45);
        g.tap(937, -45);
        verify(g.ads, times(2)).showInterstitialAd();
        verify(g.ads, never()).openRatingPage();
        assertEquals(2, g.prefs().getInteger("intRate"));

        g.tap(937, -45);
        verify(g.ads, times(2)).showInterstitialAd();
        verify(g.ads).openRatingPage();
    }

    @Test
    public void backspaceOpensTheExitScreenWhoseImagesRateAndExit() {
        GameHarness g = new GameHarness();
        g.toMenu();
        g.key(Input.Keys.BACKSPACE);
        assertEquals("Exit", g.state());

        g.tap(540, 250);
        verify(g.ads).openRatingPage();
        verify(g.app, never()).exit();
        g.tap(540, -200);
        verify(g.app).exit();

        // Back quits only after 1 s on the exit screen.
        g.key(Input.Keys.BACK);
        assertEquals("Exit", g.state());
        g.seconds(1);
        // Back now calls System.exit, so this manager turns the exitVM.0 check (status 0) into an
        // exception the test can catch; finally removes it so the JVM can exit later.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
                if (permission.getName().startsWith("exitVM")) {
                    throw new SecurityException(permission.getName());
                }
            }
        });
        try {
            g.key(Input.Keys.BACK);
            fail("Back did not quit");
        } catch (SecurityException e) {
            assertEquals("exitVM.0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }
}
