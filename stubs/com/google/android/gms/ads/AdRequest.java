package com.google.android.gms.ads;

/**
 * AdMob 대체 (stand-in): 광고 서비스가 없는 곳에서 ADHelper 가 돌도록 만든 빈 광고 요청.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
