/*
 * Sizes an ad view, attaches it to a layout and loads it. The surrounding card is made visible
 * only after an ad has loaded.
 */
package com.miderel.fakegpslite.util;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.miderel.fakegpslite.view.NoPaddingCardView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

public class AdBanner {
    public static void loadNativeAd(final Context context, int width, final NoPaddingCardView cardView, LinearLayout linearLayout, String adId, NativeExpressAdView mAdView) {
        // The pixel width is converted to dp and clamped to 280..1200. For example, 1000 px at
        // xdpi 320 gives 500 dp, which is kept; 400 px gives 200 dp, which is raised to 280.
        int MAX_WIDTH = 1200;
        final int MIN_WIDTH = 280;
        int dpWidth = UiUtils.pxToDp(width, context);
        if(dpWidth < MIN_WIDTH) {
            dpWidth = MIN_WIDTH;
        }
        if(dpWidth > MAX_WIDTH) {
            dpWidth = MAX_WIDTH;
        }
        mAdView.setAdSize(new AdSize(dpWidth, 132));
        mAdView.setAdUnitId(adId);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // Visibility changes only on success. If loading fails, the card stays as the
                // caller left it.
                cardView.setVisibility(View.VISIBLE);
            }
        });
        // The view joins the layout before loading, so it is already in place when onAdLoaded
        // reveals the card.
        linearLayout.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);
    }

}
