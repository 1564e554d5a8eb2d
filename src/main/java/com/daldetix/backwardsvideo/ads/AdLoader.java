package com.daldetix.backwardsvideo.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public final class AdLoader {

    /**
     * Puts a banner of the given size into the container and loads it; the caller pauses, resumes
     * and destroys it with its screen.
     */
    public static AdView load(Activity activity, ViewGroup container, String unitId, AdSize size) {
        AdView adView = new AdView(activity);
        adView.setAdSize(size);
        adView.setAdUnitId(unitId);
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /**
     * Loads an interstitial and shows it once it has loaded.
     */
    public static void load(Activity activity, String unitId) {
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(unitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static final class Interstitial {

        public static void show(Activity activity, String unitId) {
            load(activity, unitId);
        }
    }
}
