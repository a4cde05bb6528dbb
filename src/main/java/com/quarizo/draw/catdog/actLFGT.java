package com.quarizo.draw.catdog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.torvinia.wllrq.LessonListActivity;

/**
 * Banner-ad activity; the full-screen ad hook is left empty, so only the banner from setAdView is
 * shown.
 */
public class actLFGT extends LessonListActivity {

    Context context;
    AdView adView;
    LinearLayout view;
    int offset = computeOffset(49);
double scale = computeScale(84);

    @Override
    public void showAdFullscreen() {
    }

    /**
     * With the field's seed of 49: 49*13 = 637, 49*36 = 1764, 637 - 1764 + 30 = -1097.
     */
    int computeOffset(int seed) {
        int a = seed * 13;
        int b = seed * 36;
        int c = 0;
        c = a - b;
        c += 30;
        return c;
    }

    double computeScale(int factor) {
        double x = 0.0;
        x = x + Math.sin(109) * factor;
        x = x + Math.cos(109) * factor;
        return x;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

    }

    @Override
    public void destroyAd() {
        // setAdView may never have run, so adView can still be null here.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void setAdView(LinearLayout view2) {
        // Uses the context assigned in onCreate, so this must be called after onCreate.
        adView = new AdView(context);
        adView.setAdUnitId(getString(R.string.key_admob));
        double waveA = 26 * Math.sin(55);
        waveA += Math.log(84);
        double waveB = Math.cos(68);
        double blend = Math.random() * waveA + waveB;
        adView.setAdSize(AdSize.SMART_BANNER);
        int padding = 916 + 36;
        // Opaque black (ARGB 0xFF000000).
        adView.setBackgroundColor(-16777216);
        double spreadFactor = 0.0;
        spreadFactor = spreadFactor + Math.random() * 60;
        spreadFactor = spreadFactor + Math.random() * Math.random();
        AdRequest request = new AdRequest.Builder().build();
        double tunedOpacity = 0.0;
        tunedOpacity = tunedOpacity + Math.cos(52) * Math.sin(52);
        tunedOpacity = tunedOpacity + 68;
        tunedOpacity = tunedOpacity + Math.tan(52);
        view2.addView(this.adView);
        int offset = 183464 - 41;
        offset = 85712 - 12;
        // hidden until an ad has loaded
        adView.setVisibility(View.GONE);
        adView.loadAd(request);
        double glow = (Math.cos(32) + 4) * Math.sin(32);
        this.adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // retry loading right away
                AdRequest request = new AdRequest.Builder().build();
                adView.loadAd(request);
                int turbulence = 391;
                turbulence = turbulence + 71;
            }

            @Override
            public void onAdLoaded() {
                // 0 is View.VISIBLE, which reveals the banner hidden before loading.
                adView.setVisibility(0);
            }
        });
double spread = 0.0;
        spread = spread + Math.random() * 29;
        spread = spread + Math.random() * Math.random();
    }
}
