package com.taldevio.crushblock.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.taldevio.crushblock.core.GameCallback;
import com.taldevio.crushblock.core.SnakeCrushBlock;
import com.taldevio.crushblock.stubs.AdsAndStoreStandIn;

/**
 * Starts the game in a desktop window and answers its callbacks, with the ads and the store
 * handed on to their stand-in.
 */
public class DesktopLauncher implements GameCallback {

    private final AdsAndStoreStandIn ads;

    public DesktopLauncher(AdsAndStoreStandIn ads) {
        this.ads = ads;
        // The continue offer and the free coins are only offered while a rewarded ad is ready.
        SnakeCrushBlock.reviveEnabled = ads.isRewardedAdReady();
    }

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Snake Crush Block");
        // Half of the 1080 by 1920 design area.
        config.setWindowedMode(540, 960);
        new Lwjgl3Application(new SnakeCrushBlock(new DesktopLauncher(new AdsAndStoreStandIn())), config);
    }

    @Override
    public void onAction(int action) {
        if (action == 1) {
            // The free coins: 30 more, and the offer waits another 120 counted seconds.
            ads.showRewardedAd(() -> {
                SnakeCrushBlock.money += 30;
                SnakeCrushBlock.coinCounter = 0;
            });
        } else if (action == 2) {
            // The continue offer: render() resumes the run, and the offer is used up for it.
            ads.showRewardedAd(() -> {
                SnakeCrushBlock.continueUsed = true;
                SnakeCrushBlock.restartRequested = true;
            });
        } else if (action == 3) {
            ads.showInterstitialAd();
        } else {
            ads.onAction(action);
        }
        SnakeCrushBlock.reviveEnabled = ads.isRewardedAdReady();
    }

    @Override
    public void showInterstitialAd() {
        ads.showInterstitialAd();
    }

    @Override
    public void showRateDialog() {
        ads.openRatingPage();
    }

    @Override
    public void exitGame() {
        Gdx.app.exit();
    }

    @Override
    public void rateGame() {
        ads.openRatingPage();
    }
}
