// Stand-in for Google's mobile ads SDK (no ad server here): hears an ad's load.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
