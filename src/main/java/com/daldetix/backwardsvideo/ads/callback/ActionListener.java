package com.daldetix.backwardsvideo.ads.callback;

/**
 * Hears the choice made in the ad dialog: "dialog_ads_ads" or "dialog_ads_try".
 */
public interface ActionListener {

    void onDialogAction(String action);
}
