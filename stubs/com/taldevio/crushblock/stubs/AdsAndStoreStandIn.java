package com.taldevio.crushblock.stubs;

/**
 * Stand-in for the ad network and the store's rating page, outside services that can't be had
 * here. It prints one line for each call naming what it would show, and reports every rewarded
 * ad as watched.
 */
public class AdsAndStoreStandIn {

    /**
     * A rewarded ad is always ready to show.
     */
    public boolean isRewardedAdReady() {
        return true;
    }

    /**
     * Shows a rewarded ad and runs onWatched once it has been watched to the end.
     */
    public void showRewardedAd(Runnable onWatched) {
        System.out.println("Ads stand-in: rewarded ad, reported as watched");
        onWatched.run();
    }

    public void showInterstitialAd() {
        System.out.println("Ads stand-in: interstitial ad");
    }

    /**
     * Takes the game's action codes that concern no ad of their own.
     */
    public void onAction(int action) {
        System.out.println("Ads stand-in: action " + action);
    }

    public void openRatingPage() {
        System.out.println("Store stand-in: rating page");
    }
}
