package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * AdMob 대체 (stand-in): 레이아웃에 들어가는 배너 자리, 광고를 받으면 글자로 표시한다.
 */
public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        // The request is ignored and fixed text is shown; AdMob's AdView fetches an ad.
        setText("Ad (AdMob stand-in)");
    }
}
