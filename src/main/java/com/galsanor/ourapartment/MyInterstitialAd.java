/*
 * Lazily builds one process-wide interstitial ad and starts loading it on the first call; every
 * later call returns that same instance, whether its load has finished or not.
 */
package com.galsanor.ourapartment;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The app's one interstitial ad, made and loaded on first use.
 */
public class MyInterstitialAd {

    private static InterstitialAd interstitialAd;

    public static InterstitialAd getInterstitialAd(Context context) {
        if (interstitialAd == null) {
            // The application context keeps the static field from holding on to an activity.
            interstitialAd = new InterstitialAd(context.getApplicationContext());
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        return interstitialAd;
    }
}
