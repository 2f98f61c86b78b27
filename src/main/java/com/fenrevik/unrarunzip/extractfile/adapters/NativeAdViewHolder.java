/*
 * List row that hosts a native ad view inside a FrameLayout; the ad view is supplied from outside
 * and may move between rows.
 */
package com.fenrevik.unrarunzip.extractfile.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.fenrevik.unrarunzip.extractfile.R;
import com.fenrevik.unrarunzip.extractfile.ads.RecentListNativeAdView;

public class NativeAdViewHolder extends RecyclerView.ViewHolder {

    private FrameLayout adContainer;

    public NativeAdViewHolder(View nativeAdView) {
        super (nativeAdView);
        adContainer = nativeAdView.findViewById(R.id.rv_item_native_container);
    }

    public void setAdView(RecentListNativeAdView adView){
        adContainer.removeAllViews();

        // A view can have only one parent, so the ad is detached from any earlier container before
        // it is added here.
        ViewParent parent = adView.getParent();
        if (parent != null){
            ((ViewGroup)adView.getParent()).removeView(adView);
        }
        adContainer.addView(adView);
    }

    public void clearAdView() {
        adContainer.removeAllViews();
    }
}
