package com.rallevio.imageexplorer.helper;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.rallevio.imageexplorer.R;

/**
 * Google AD 정보
 */
public class ADHelper {

    private static InterstitialAd interstitial;

    /**
     * Set once the interstitial is shown, so it is loaded and shown only once.
     */
    private static boolean showedInterstitialAd = false;

    //Google AD 초기화 설정
    public static void settingAdmob(Activity activity) {
        //Admob Request
        AdRequest adRequest = new AdRequest.Builder().build();

        // The layout must contain adview_admob, or the result is null and the next line throws.
        AdView mAdView = activity.findViewById(R.id.adview_admob);
        mAdView.setVisibility(View.VISIBLE);
        mAdView.loadAd(adRequest);
    }

    //Google 전면광고 초기화 설정
    public static void loadAdmobInterstitialAd(Activity activity) {
        // Each call replaces the previous interstitial, dropping an ad that may already be loaded.
        if (showedInterstitialAd) {
            return;
        }

        // Create the interstitial.
        interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId( "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);
    }

    //Google 전면광고 출력
    public static void displayInterstitial() {
        if (showedInterstitialAd) {
            return;
        }

        // Showing happens only when a load has finished, so calling this too early does nothing.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
            showedInterstitialAd = true;
        }
    }
}
