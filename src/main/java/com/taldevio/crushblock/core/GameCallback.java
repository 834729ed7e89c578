package com.taldevio.crushblock.core;

/**
 * What SnakeCrushBlock calls back into on the platform that runs it: ads, the rating page and
 * leaving the game.
 */
public interface GameCallback {

    /**
     * 0 and 4 start a run, 1 asks for the free coins, 2 asks to continue a lost run, and 3 comes
     * at every second end of a run.
     */
    void onAction(int action);

    void showInterstitialAd();

    void showRateDialog();

    void exitGame();

    void rateGame();
}
