package com.taldevio.crushblock.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector3;
import org.junit.Test;

/**
 * A run: the board, boxes, pickups, power-ups, game over and pause.
 */
public class RunTest {

    private static GameHarness run() {
        GameHarness g = new GameHarness();
        g.toMenu();
        g.play();
        return g;
    }

    @Test
    public void playStartsARunSteeredByTheFingerOnRowsFromTheSpawnTable() {
        GameHarness g = run();
        verify(g.ads).onAction(0);
        verify(g.ads).onAction(4);
        assertEquals("Game", g.state());

        // The head follows the finger's sideways travel, 1.2 times over.
        g.press(540, 0);
        g.press(640, 0);
        g.seconds(0.2f);
        g.release();
        assertEquals(640, g.head().x, 0);

        // Rows 1 to 4 of the spawn table: two length pickups, two coins, one pickup, five boxes.
        while ((int) g.get("currentRow") < 4) {
            g.frame();
        }
        StringBuilder board = new StringBuilder();
        for (SnakeCrushBlock.Block block : g.blocks()) {
            board.append(block.row).append(':').append(block.type).append(' ');
        }
        assertEquals("1:4 1:4 2:5 2:5 3:4 4:1 4:1 4:1 4:1 4:1 ", board.toString());
    }

    @Test
    public void aTouchCostsOneLengthAndScoresOneTwoUnderDoubleWhileSuperClearsTheBoxWhole() {
        GameHarness g = run();
        SnakeCrushBlock.Block box = g.place(1, 1, 3);
        g.seconds(1);
        assertEquals(-1, box.count);
        assertEquals(3, g.get("score"));
        assertEquals(7, SnakeCrushBlock.snakeLength);

        g.place(6, 1, 1);
        box = g.place(1, 2, 4);
        g.seconds(1);
        assertEquals(-1, box.count);
        assertEquals(7, g.get("score"));
        assertEquals(5, SnakeCrushBlock.snakeLength);

        // Breaking the special box starts super for superLevel (4) seconds.
        box = g.place(1, 1, 1);
        box.special = 1;
        g.seconds(0.5f);
        assertEquals(4, SnakeCrushBlock.superTimer, 0.5f);
        box = g.place(1, 1, 30);
        g.seconds(0.5f);
        assertEquals(0, box.count);
        assertEquals(38, g.get("score"));
        assertEquals(4, SnakeCrushBlock.snakeLength);
    }

    @Test
    public void pickupsAddLengthUpToTheMaxCoinsAddMoneyAndPowerUpsLastTheirLevel() {
        GameHarness g = run();
        SnakeCrushBlock.snakeLength = 48;
        g.place(4, 1, 5);
        g.place(5, 2, 1);
        g.place(6, 3, 2);
        g.place(6, 4, 3);
        // A live box further on, which the game needs in order to place the head's hit box.
        g.place(1, 7, 9);
        g.seconds(1.2f);
        assertEquals(50, SnakeCrushBlock.snakeLength);
        assertTrue((float) g.get("bonusTimer") > 0);
        assertEquals(101, SnakeCrushBlock.money);
        assertEquals(101, g.prefs().getInteger("intMoney"));
        // Magnet for magnetLevel (4) and sandwatch for slowLevel (5) seconds, less the time since.
        assertEquals(3.7f, (float) g.get("magnetTimer"), 0.3f);
        assertEquals(4.7f, (float) g.get("sandwatchTimer"), 0.3f);
    }

    @Test
    public void rodsBlockSidewaysMoves() {
        GameHarness g = run();
        g.place(3, 0, 0).column++;
        g.place(1, 8, 9);
        g.press(540, 0);
        g.press(1000, 0);
        g.seconds(0.3f);
        assertTrue(g.head().x + 60 < 3 * 216 + 86);
        // Once past the rod, the head goes on to the finger.
        g.seconds(0.5f);
        assertEquals(1075 - 60, g.head().x, 0);
    }

    @Test
    public void gameOverSavesANewBestAndEverySecondEndShowsAnInterstitial() {
        GameHarness g = new GameHarness();
        g.toMenu();
        // With no rewarded ad ready there is no continue offer.
        doReturn(false).when(g.ads).isRewardedAdReady();
        g.play();
        g.set("score", 150);
        g.lose();
        assertEquals("GameOver", g.state());
        assertEquals(151, g.prefs().getInteger("intRank"));
        verify(g.ads, never()).showInterstitialAd();

        g.play();
        assertEquals("Game", g.state());
        g.lose();
        assertEquals(151, g.prefs().getInteger("intRank"));
        verify(g.ads).showInterstitialAd();

        // A score over 3000 always shows one.
        g.play();
        g.set("score", 3001);
        g.lose();
        assertEquals(3002, g.prefs().getInteger("intRank"));
        verify(g.ads, times(2)).showInterstitialAd();

        g.tap(940, -310);
        assertEquals("Development", g.state());
    }

    @Test
    public void pauseHoldsTheRunUntilPlayResumesItSlowedAndEverySecondBackShowsAnInterstitial() {
        GameHarness g = run();
        g.tap(100, -840);
        assertEquals("Pause", g.state());
        Vector3 head = g.head();
        float y = head.y;
        g.seconds(0.5f);
        assertEquals(y, head.y, 0);

        g.tap(540, 200);
        assertEquals("Game", g.state());
        assertEquals(10, (float) g.get("slowdownTimer"), 0.1f);

        g.tap(100, -840);
        g.key(Input.Keys.BACK);
        assertEquals("Login", g.state());
        verify(g.ads, never()).showInterstitialAd();
        g.play();
        g.tap(100, -840);
        g.key(Input.Keys.BACK);
        verify(g.ads).showInterstitialAd();
    }
}
