package com.google.android.gms.ads;

import android.content.Context;
import android.widget.Toast;

/**
 * AdMob 대체 (stand-in): loadAd 뒤에 loaded 가 되고, show 는 Toast 로 전면광고를 알린다.
 */
public class InterstitialAd {
    private final Context mContext;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        // Loaded at once here; AdMob's interstitial becomes loaded only after an asynchronous
        // fetch succeeds.
        mLoaded = true;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        Toast.makeText(mContext, "Interstitial ad (AdMob stand-in)", Toast.LENGTH_SHORT).show();
    }
}
