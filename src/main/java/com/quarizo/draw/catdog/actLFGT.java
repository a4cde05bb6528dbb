/*
 * Overrides the ad hooks of LessonListActivity with one AdMob banner: setAdView builds it into a
 * caller-supplied layout, keeps it hidden until an ad arrives and then shows it, destroyAd
 * releases it, and full-screen ads do nothing. The banner is built from the context field, so
 * onCreate must run before setAdView.
 */
package com.quarizo.draw.catdog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.torvinia.wllrq.LessonListActivity;

public class actLFGT extends LessonListActivity {

    Context context;
    AdView adView;
    LinearLayout view;

    @Override
    public void showAdFullscreen() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setAdView builds its AdView from this field, so the field stays null until this line has
        // run.
        context = this;

    }

    @Override
    public void destroyAd() {
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void setAdView(LinearLayout view2) {
        adView = new AdView(context);
        adView.setAdUnitId(getString(R.string.key_admob));
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setBackgroundColor(Color.BLACK);
        AdRequest request = new AdRequest.Builder().build();
        view2.addView(this.adView);
        // hidden until an ad has loaded
        adView.setVisibility(View.GONE);
        adView.loadAd(request);
        this.adView.setAdListener(new AdListener() {

            // Each failure starts another load with a fresh request, so attempts go on until one
            // succeeds.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // retry loading right away
                AdRequest request = new AdRequest.Builder().build();
                adView.loadAd(request);
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
    }
}
