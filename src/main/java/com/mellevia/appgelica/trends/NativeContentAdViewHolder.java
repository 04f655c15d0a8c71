package com.mellevia.appgelica.trends;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mellevia.appgelica.R;

/**
 * A row of a content ad: tells the ad view which of its views show which asset.
 */
public class NativeContentAdViewHolder extends RecyclerView.ViewHolder {

    public NativeContentAdViewHolder(View view) {
        super(view);
        // The inflated view must be a NativeContentAdView, or the cast throws ClassCastException.
        NativeContentAdView adView = (NativeContentAdView) view;
        // Only these four assets are mapped; each id must exist in the ad layout.
        adView.setBodyView(adView.findViewById(R.id.ad_content_body));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        adView.setImageView(adView.findViewById(R.id.ad_image));
        adView.setLogoView(adView.findViewById(R.id.ad_logo));
    }
}
